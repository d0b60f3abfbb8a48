import com.taltarix.st.NodeData;
import com.taltarix.st.STLicenseException;
import com.taltarix.st.StarTree;
import com.taltarix.st.StdLink;
import com.taltarix.st.StdPainter;
import com.taltarix.st.StdTreeDataModel;
import com.taltarix.st.StdTreeDataNode;
import com.taltarix.st.TreeDataNode;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

/**
 * GTPanel.java - The main giving tree class.  It reads in gift data from the host server
 * and then generates a user defined tree based on gift amount, person, and other target 
 * data. This tree can have multiple levels of information such as:
 * <p>account number
 * <p>effective date
 * <p>method of tender
 * <p>amount
 * <p>campaign
 * <p>campaign year
 * <p>solicitation code
 * <p>gift type
 */

public class GTPanel extends STTooltipPanel {

    private static final long serialVersionUID = 3154435597361221702L;

    //************* Begin Startree Variables *****************
    /** Declare the Tree Panel */
    private StarTree Tree;
    /** Declare a panel for the User Settings */
    private OptionsDialog options;
    /** Declare a panel for the Node info */
    private Dialog dpanel;
    /** Declare a model holder */
    private StdTreeDataModel data_model;
    /** Declare a painter object */
    private StdPainter painter;

    //***************** Start Variables ********************* 
    /** License keys for the tree component */
    private String[] License;
    /** The applet holding this panel */
    private BApplet holder; 
    /** User name */
    private String userName; 
    /** User ID */
    private String userID;
    /** login name used to view the targets */
    private String loginName;
    /** The root of the tree */
    private StdTreeDataNode root;
    /** True while the node layout (listC/listD) is being edited instead of the tree layout */
    private boolean nodeSelector;
    //************* End Startree Variables ****************

    /**
     * GTPanel sets up the current environment and starts the build tree thread, which 
     * does the actual reading of the data from the host server.
     * 
     * @param hold       BApplet holding this tree, used for the status bar, background and code base.
     * @param license    String[] holding the license keys.
     * @param userName   String, URL encoded user name to view on the center of the tree's root node.
     * @param UserID     String, the ID of the user being viewed.
     * @param type       String, the file type passed to the host when fetching data.
     * @param width      String, the width of the applet Panel set in the html page.
     * @param height     String, the height of the applet Panel set in the html page.
     * @param loginName  String, used to fetch data and settings from the host.
     * @param loginPass  String, not used.
     */

    public GTPanel(BApplet hold, String[] license,String userName, String UserID,
                  String type,String width,String height,String loginName,String loginPass) {
        super();

        int winWidth = 500,
            winHeight = 700;


        holder = hold; 
        // Debug level 0 keeps all console tracing off. Level 1 or more logs group lookups and
        // lines; level 2 or more also logs each node added.
        SetDebug(0);
        License = license;
        this.userName = Decode(userName);
        userID = UserID;
        this.loginName = loginName;
        this.type = type;
        
        painter = new StdPainter(this);
        
        // create the root of the tree node
        root = create_root(this.userName,userID);

        Tree = getStarTree();

        Tree.setPainter(painter);
		
        // animate edits to the tree
        Tree.setAnimateEdits(true); 

        painter.setTextColor(Color.black);
        painter.setHeight(480);
        painter.setLabelAlignment(StdPainter.ALIGN_CENTER);

        painter.setNChars(50);

        // expand.setValue(16) makes adjustment() get 8, so the stretch factor starts at 8 / 8 =
        // 1.0.
        expand.setSize(20,1);
        expand.setValue(8*2); // results in 16

        // the model is used to hold the root and will receive the data from each of the nodes.
        data_model = new StdTreeDataModel(root);

        // If the license throws, width and height are never parsed and the 500 x 700 defaults
        // stay.
        try {
                Tree.addLicense(License,holder);
                winWidth = Integer.parseInt(width);
                winHeight= Integer.parseInt(height);

            }
            catch(STLicenseException sle) {
            	System.out.println(sle.toString());
                StatusMessage("Bad License");
                
            }
            catch(NumberFormatException nfe) {
                winHeight=700;
                winWidth=500;
            }

        this.setSize(winWidth,winHeight);

        // The model is attached only when the license was accepted. Without it, the tree shows
        // nothing, although data is still read.
        if(Tree.isLicensed()) {
            // Set up the model
            Tree.setTree(data_model);
        }

        // Hidden frame used only as the owner of the options dialog.
        Frame createFrame = new Frame();

        createFrame.setBackground(holder.getBackground());
        this.setBackground(holder.getBackground());

        options = new OptionsDialog(createFrame);

        this.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.add(button8);

        // center the tree
        Center_Root();

        // set the painter's background color
        set_painter_background();

        // size the panel for the user settings
        options.setSize(450,300);

        // initiate the user settings
        load_settings();

        // build the parameters for the tree nodes
        read_list();

        // 	intialize the new build thread
        builder = new BuildTree();

        // populate the tree
        builder.start();

        repaintAll();        
    }//END of GTPanel()

    //***************** Break ****************
    
    /**
     * StatusMessage is a try-catch block that writes a message to the web broswers status bar.
     * @param msg     String, the message to write to the status bar
     */
    
    public void StatusMessage(String msg) {
        try {holder.showStatus(msg);} catch(Exception e) {}
    }
    	

    /**
     * Decodes a URL encoded string.
     * 
     * <p>"+" changed to a space
     * <p>"%" followed by two hex digits changed to the character of that value
     * <p>if none of the above then the current character remains unchanged
     * 
     * @param fS       String, the text to decode.
     * @return         String, the decoded text.
     */
    
    public String Decode(String fS)
    {
            ByteArrayOutputStream b = new ByteArrayOutputStream(fS.length());

            for(int i = 0; i< fS.length(); i++) {
                    char c = fS.charAt(i);
                    if(c == '+') {
                            b.write(' ');
                    }
                    else if(c == '%') {
                            // Advances past the two hex digits, so the loop's own i++ lands on the
                            // next plain character.
                            i++;
                            int p1 = Character.digit(fS.charAt(i),16);
                            i++;
                            int p2 = Character.digit(fS.charAt(i),16);
                            char decoded = (char)(p1*16+p2);
                            b.write(decoded);

                    }
                    else {
                            b.write(c);
                    }
            }

            return(b.toString());
    } //end of Decode()

	/**
	* Clear_Links returns the tree to a pristin state.  So whatever nodes are selected or "lit" they
	* will all be returned to their inital setting and color.
	*/


    public void clear_links() {
        Enumeration e = data_model.getLinks();

        Enumeration ne = data_model.getNodes();

        StdLink stdlink;

        stdlink = null;

        StdTreeDataNode rootNode;

		// reset the links
        while( e.hasMoreElements()) {
            stdlink = (StdLink) e.nextElement();
            stdlink.setLinkColor(Color.gray);
        }

        // reset the root 
        rootNode = (StdTreeDataNode) ne.nextElement();
        rootNode.setNodeColor(Color.red);

		// reset the nodes
        while( ne.hasMoreElements()) {
            StdTreeDataNode nc = (StdTreeDataNode)ne.nextElement();
            NodeData node = nc.getNodeData();

            if(nc.getText2() != null) node.setNodeColor(Color.black);
            else                      node.setNodeColor(Color.lightGray);
        }
        repaintAll();
    }    
    
    /**
     * Center_Root is used to relocate the entire tree back to the center of the panel.
     */
    private void Center_Root() {
        Tree.animateNodeToCenter(data_model.getLink(data_model.getRoot()), 1.0, 0);
    }
	
	/**
	 * findGroup checks to see if the current group has the same name as one of the node's children.
	 * This is used during the tree build-insert step.
	 * @param group    String, holds the group name to search for.
	 * @param node     StdTreeDataNode, whose children's text (before the '~') will be compared.
	 * @return         boolean, if the string is found then you get a true.  Otherwise this will return
	 * a false.
	 */
    
    private boolean findGroup(String group,StdTreeDataNode node) {

        String str="";	
        boolean found = false;

        int count = node.getChildCount();

        int log = GetDebug();

        StdTreeDataNode child;

        String text;

        for(int i=0; i<count; i++) {

            child = (StdTreeDataNode)node.getChildAt(i);

            text = child.getText();

            String cmpStr = text.substring(0,text.indexOf('~')-1).trim();
            group = group.trim();

            if(group.equalsIgnoreCase(cmpStr)) {
                found = true;
                if(log > 0)	System.out.println("((((((((((((( find group TRUE group: " + group + ")))))))))))))");
                return(found);
            }

        }

        if(log > 0) System.out.println("((((((((((((( find group FALSE group: " + group + ")))))))))))))");

        return(found);
    }	
    
    /**
     * Read_Information connects to the host and fetches the user specific data for the tree.
     * 
     * @param id       String, target id number
     * @param n        StdTreeDataNode, used to mark the start of a new node tree
     * @return         boolean, true if data was read
     */
    
    public synchronized boolean Read_Information(String id,StdTreeDataNode n) {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            String base = new String(holder.getCodeBase().toString()); 

            URLConnection hc;
            BufferedReader read;
            String str = null;
            String Date = "",Tender = "",Campaign = "",
            Camp_year = "",Solicitation = "",Acc_number = "",Gift_Type = "",
            Acc_name = "",Gift_Code = "";

            String Value = "";

            boolean imported = false;

            int count = 0,index = 0,index_old = 0,index_old2 = 0;

            int log = GetDebug();


            // With no id, or no tree levels chosen in listB, nothing is fetched and false is
            // returned. The wait cursor set above is left in place on this path.
            if(id == null ||listB.getItemCount() == 0) return imported;

            try {
                // Each reply line is one gift. Its tab separated fields are read below. The login
                // name, id and type parameter all go into the query string exactly as given.
                hc = new URL(base+"../../scripts/mill/Millinet.dll?NewTrends?User="+loginName+"&ID="+id+"&File="+type+"&Title="+0).openConnection();
                hc.setUseCaches(false);

                read = new BufferedReader(new InputStreamReader(hc.getInputStream()));

                str = read.readLine();
                // Read data from the host and build the tree to the user's designed layout.
                while(str != null) {


					StatusMessage("Reading data...");

					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					count = 0;

					index = 0;

					// Walks the tabs one at a time. count is advanced once per tab, and by extra
					// steps inside the blocks below, so each block fires once per line. The count
					// == 10 block reads every field from Campaign on by chaining indexOf from the
					// previous field's tab. A field that begins with a tab or a space is empty and
					// becomes "UNKNOWN". An empty Value becomes "0", so the amount sums still
					// parse.
					while(index != -1) {

					// walk the tab separated fields of the line
						index = str.indexOf('\t',index+1);

						// The gift key is everything before the first tab.
						if(count == 0) Gift_Code = str.substring(0,index);

						count++;

						if(count == 4) {
						// Date
							if(str.charAt(index+1) != '\t' && str.charAt(index+1) != ' ') Date = str.substring(index+1,str.indexOf('\t',index+1)).trim();
							else Date = "UNKNOWN";
							count++;
						}

						if(count == 7) {
						// Tender
							if(str.charAt(index+1) != '\t' && str.charAt(index+1) != ' ') Tender = str.substring(index+1,str.indexOf('\t',index+1)).trim();
							else Tender = "UNKNOWN";
							count++;
						}
						if(count == 10) {
						// Campaign
							if(str.charAt(index+1) != '\t' && str.charAt(index+1) != ' ') Campaign = str.substring(index+1,str.indexOf('\t',index+1)).trim();
							else Campaign = "UNKNOWN";

						// Camp_year
							index_old = str.indexOf('\t',index+1);
							count++;

							if(str.charAt(index_old+1) != '\t' && str.charAt(index_old+1) != ' ') Camp_year = str.substring(index_old+1,str.indexOf('\t',index_old+1)).trim();
							else Camp_year = "UNKNOWN";
							count++;

						// Solicitation, one field further
							index_old2 = str.indexOf('\t',str.indexOf('\t',index_old+1)+1);

							if(str.charAt(index_old2+1) != '\t' && str.charAt(index_old2+1) != ' ') Solicitation = str.substring(index_old2+1,str.indexOf('\t',index_old2+1)).trim();
							else Solicitation = "UNKNOWN";

						// Acc_number
							index_old = str.indexOf('\t',index_old2+1);

							if(str.charAt(index_old+1) != '\t' && str.charAt(index_old+1) != ' ') Acc_number = str.substring(index_old+1,str.indexOf('\t',index_old+1)).trim();
							else Acc_number = "UNKNOWN";
							count++;

						// Gift_Type, one field further
							index_old2 = str.indexOf('\t',str.indexOf('\t',index_old+1)+1);

							if(str.charAt(index_old2+1) != '\t' && str.charAt(index_old2+1) != ' ') Gift_Type = str.substring(index_old2+1,str.indexOf('\t',index_old2+1)).trim();
							else Gift_Type = "UNKNOWN";
							count++;

						// Acc_name, one field further
							index_old = str.indexOf('\t',str.indexOf('\t',index_old2+1)+1);

							if(str.charAt(index_old+1) != '\t' && str.charAt(index_old+1) != ' ') Acc_name = str.substring(index_old+1,str.indexOf('\t',index_old+1)).trim();
							else Acc_name = "UNKNOWN";
							count++;

						// Value
							index = str.indexOf('\t',index_old+1);

							if(str.charAt(index+1) != '\t' && str.charAt(index+1) != ' ') Value = str.substring(index+1,str.indexOf('\t',index+1)).trim();
							else Value = "0";
						}

					}

					// The next line is read before this one is inserted. The while test therefore
					// sees the following line, and the loop ends after the last line is inserted.
					str = read.readLine();

					imported = true;

					// The order of list must match choices (Effective Date ... Account Name),
					// because levelFields and labelFields index into both. The amount is always
					// the last slot, list[8]. insert, create_branch and the totals all rely on
					// fields[fields.length-1] being the amount.
					String[] list = new String[9];

					list[0] = Date; 
					list[1] = Tender;
					list[2] = Campaign;
					list[3] = Camp_year;
					list[4] = Solicitation;
					list[5] = Acc_number;
					list[6] = Gift_Type;
					list[7]   = Acc_name;
					list[8]  = Value;

					// The root has no children only before the first line has been inserted. That
					// line's amount starts the total, and every later line adds to it.
					if(root.getChildCount() < 1) {
						root.setText2(list[list.length-1]);
						root.setText("TOTAL = $"+list[list.length-1]);
					}
					else {
						// Both sides are rounded to cents before adding. For example, 10.004 + 5.5
						// gives 10.0 + 5.5 = 15.5, which is shown as "TOTAL = $15.50".
						double val = Math.round(changeToFloat(root.getText2())*100.0)/100.0, new_data = Math.round(changeToFloat(list[list.length-1])*100.0)/100.0;
						double sum = val + new_data;
						root.setText2(Double.toString(sum));
						root.setText("TOTAL = $"+Add_Coma(root.getText2()));
					}

					if(log > 0) {
						System.out.println("<<<<<<<<<<<<<<<< Read Line gift key: " + Gift_Code + ">>>>>>>>>>>>>>>>>");

						for(int i=0;i<list.length;i++) {
							System.out.print(list[i]+"\t");
						}

						System.out.println("");
					}

					insert(list,n,0,Gift_Code);

				}

				read.close(); // close the connection

				StatusMessage("Done");

				setCursor(Cursor.getDefaultCursor());

				return(imported);
			}//END of TRY
			catch(IOException ioerr) {
				System.out.println("IOException");
				System.out.println(ioerr.toString());
				return(false);
			}
			catch(IndexOutOfBoundsException ioobe)   {
				System.out.println("IndexOutOfBoundsException");
				return(true);
			}
	}//END of Read_Information()

    //*************************** Break **************************

    //*************************** Inserting/Building Functions

	/**
	 * AddChildPoint adds a child node to the given parent node in the model.
	 * @param flag        int, 0 when adding a branch (leaf), otherwise adding a group node; used for logging
	 * @param count       int, the current branch number
	 * @param parent      StdTreeDataNode, the parent of the new node
	 * @param child       StdTreeDataNode, the node to add
	 * @return boolean    false if adding failed while logging is on, otherwise true.
	 */


    private boolean AddChildPoint(int flag, int count, StdTreeDataNode parent, StdTreeDataNode child) {
            String msg = "";

            int log = GetDebug();

            boolean result = true;

            try {

                if(flag == 0) msg = " (Adding Child)";
                else msg = " (Adding Node)";


                if(log > 1) {

                if(flag == 0)	System.out.println("Add Child count: " + count + " info.length: "+ levelFields.length);
                else System.out.println("Add Node count: " + count + " info.length: " + levelFields.length);

                    System.out.println(" child 1 text: " + parent.getText() + "==" + parent.getText2());
                    System.out.println(" child 2 text: " + child.getText() + "==" + child.getText2());
                }// END if logging is on

            data_model.addChild(parent,child);	
             
            }
            catch(NullPointerException npe) {
                if(log > 1) {System.out.println("Add Child null point exception count: " + count + msg);result=false;}
            }
            catch(Exception e) {
                if(log > 1) {System.out.println("Add Child General exception count: " + count + msg + " error: " + e.toString());result = false;}
            }

            return(result);
	} //END of AddChildPoint()
    
    /**
     * Inserts one line of data into the tree, creating or updating a group node for each chosen level
     * and finally adding a branch for the gift.
     *  
     * @param fields     String[], the fields of the current data line
     * @param n          StdTreeDataNode, holds the parent of the current node
     * @param count  	 int, the current level below the main root
     * @param gift_key   String, the current gift key
     */

    public void insert(String[] fields,StdTreeDataNode n,int count, String gift_key) {

            StdTreeDataNode parent = n;
            int flag;
            float af = 0;
            float bf = 0;
            int log = GetDebug();

            if(count < levelFields.length) {

                	// The field is trimmed here and in findGroup. The label set below keeps the
                	// untrimmed field, but the name part of the label is trimmed again when it is
                	// compared.
                	if(findGroup(fields[levelFields[count]].trim(),parent) == false) {

                        StdTreeDataNode group = create_node(fields[levelFields[count]].trim(),node_colors[count],choices[levelFields[count]]);

                        flag = 0;

                        // A new group starts with this one gift's amount as its total.
                        group.setText2(fields[fields.length-1]);
                        group.setText(fields[levelFields[count]]+" ~ $"+Add_Coma(group.getText2()));

                        // Only the last flag value reaches AddChildPoint, so new groups are logged
                        // as "(Adding Node)".
                        flag = 1;

                        if(AddChildPoint(flag,count,parent,group) == false) System.out.println("exception on create node: " + group.getText() +"=="  +group.getText2());

                        parent = group;
                        
                        // count is raised before recursing so the child level is read from
                        // levelFields[count+1].
                        count++; //increment here for next pass of insert(); count is increased BEFORE the next call

                        repaintAll();

                        insert(fields,parent,count,gift_key);
                   	}
                	else { // the group exists: add the amount to it
						// Reached only after findGroup has matched, so get_group finds the same
						// child, letter case aside.
						parent = get_group(fields[levelFields[count]],parent);

						// Sums are kept as float text in text2. For example, "100.0" + "25.5"
						// gives "125.5", which is shown as "Campaign ~ $125.50".
						af = changeToFloat(parent.getText2());
						bf = changeToFloat(fields[fields.length-1]);

						af += bf;
						parent.setText2(Float.toString(af));

						if(log > 0) System.out.println("find group TRUE at: " + parent.getText()+" old money: " + (af-bf) +" new money: "+ af);

						try {parent.setText(fields[levelFields[count]] + " ~ $" + Add_Coma(parent.getText2()));}
						catch(Exception e) { System.out.println("Insert Add comma error: " + e.toString());}

                        count++;

                        insert(fields,parent,count,gift_key);
               		}
				}//END of if(count < levelFields.length) draws out all the different levels
			else {
				// Leaf for one gift. Its text2 holds the gift key, not an amount, which marks it
				// apart from group nodes.
				StdTreeDataNode cur = create_branch(fields,gift_key);
            	flag = 0;

				if(log > 1) {
					System.out.println("Create Branch giftkey: " + gift_key);
					for(int i=0;i<fields.length;i++) System.out.print(fields[i]+"\t");
					System.out.println("");
				}

            	if(AddChildPoint(flag,count,parent,cur) == false) System.out.println("exception on create branch gift key: " + gift_key);

            	repaintAll();
             } 
	}//END of insert()
    
    /**
     * Inserts a comma before every group of three digits, working from the right.
     * @param amount   String, the integer part of an amount
     * @return         String, the formatted amount
     */

    private String formatting(String amount) {
            String ret = "";
            String tmp = "";

            // A minus sign with at most three digits needs no comma. This also stops a comma being
            // placed after the sign: "-123456" gives "-123" + ",456".
            if(amount.length() <5 && amount.charAt(0)=='-') {
            	return(amount);
            }
            else if(amount.length() <= 3) {
               	return(amount);
            }
            else {
                tmp = amount.substring(amount.length()-3,amount.length());

                // No comma goes in front of a three-character group that starts with '.'.
                if(tmp.charAt(0) != '.') tmp = ","+tmp;
                amount = amount.substring(0,amount.length()-3);
                ret = formatting(amount) + tmp;
            }

            return(ret);

    }//END of formating()
    

    //*************************** Start Conversion/Math Functions
    /**
     * Checks for the first instance of the "." and grabs the value before it.  
     * After that it tries to create a valid number type (int) and returns the value 
     * (or 0 if the parse failed).
     * @param fS    String data passed to parse.
     * @return int  the parsed int value or 0 if the parse failed.
     */
    
    private int changeToInteger(String fS) {
            int valPos = fS.indexOf(".");
            int ret = 0;

            if(valPos >= 0) fS = fS.substring(0,valPos);

            try {ret = Integer.parseInt(fS);}
            catch(NumberFormatException nfe) { System.out.println("changeToInteger: " + nfe.toString());}

            return(ret);
    }

	/**
	 * Checks string for a valid float value.  If the current string is a valid float
	 * then the current float is returned, otherwise a zero float rep is returned.
	 * @param amount String value to parse for the conversion
	 * @return      float rep of the string amount.
	 */
    
    private float changeToFloat(String amount) {
            Float ret2 = new Float(0.0F);

            try {ret2 = Float.valueOf(amount);}
            catch(NumberFormatException nfe) { System.out.println("changeToFloat: " + nfe.toString());}

            return(ret2.floatValue());
    }

	/**
	 * Formats an amount with commas.  Values in scientific notation are expanded first;
	 * otherwise the decimal part is kept and rounded to two places.
	 * @param fS  String, the amount to format
	 * @return String, the formatted amount
	 */
    
    private String Add_Coma(String fS) {
            String Decimal_Part = "",tmp_string = "";
            int scientific = -1,pos=0,exponent=0;
            int dec=0;
            try {

            	// Float.toString uses E notation for large values, for example "1.2345E7". The
            	// mantissa digits are joined ("12345", with dec = 1 for the dot position), then
            	// padded with zeros, or cut, to exponent + dec digits: 7 + 1 = 8, giving "12345000",
            	// shown as "12,345,000". Any decimal part is dropped on this path. An "E" at
            	// position 0 is not treated as an exponent.
            	if((scientific = fS.indexOf("E")) > 0) {
                	exponent = changeToInteger(fS.substring(scientific+1));
                	fS = fS.substring(0,scientific);

                	for(int i=0;i<fS.length();i++) {
                    	if(fS.charAt(i) != '.') tmp_string += fS.charAt(i);
                    	else dec = i;
                	}

						fS = tmp_string;

                	for(int i=0;i<exponent+dec+1;i++) {
                    	if((fS.length()) < i) fS = fS + "0";
                	}
                	if(exponent > 0) fS = fS.substring(0,exponent+dec);

                	return(formatting(fS));
            	}
            	else if((pos = fS.indexOf(".")) > 0) {
                	// A single decimal digit is padded, so ".5" becomes ".50".
                	if(fS.length() == pos+2) fS = fS + "0";
                	Decimal_Part = fS.substring(pos,fS.length());

                	// More than two decimals: the amount is rounded to cents. For example, "12.345"
                	// gives ".35", and "99.999" gives "100" and ".00".
                	if(Decimal_Part.length() > 3) {
                		fS = new BigDecimal(fS).setScale(2,RoundingMode.HALF_UP).toPlainString();
                		Decimal_Part = fS.substring(pos = fS.indexOf("."));
                	}
                	fS = fS.substring(0,pos);
            	}

            	return(formatting(fS) + Decimal_Part);}
	
            	catch(Exception e) {
                	System.out.println("Add_Coma error: " + e.toString());
                	return(formatting(fS));
            	}
    }	

    /**
     * Same label cut and match as findGroup, letter case aside. If no child matches, the last
     * child visited is returned. With no children at all, a fresh empty node is returned.
     */
    private StdTreeDataNode get_group(String group,StdTreeDataNode parent) {
            String text = "",cmpStr = "";
            int count = parent.getChildCount();
            StdTreeDataNode child = new StdTreeDataNode(null,null,null);

            for(int i=(count>-1 ? 0 : count); i<count; i++) {

                child = (StdTreeDataNode)parent.getChildAt(i);
                text = child.getText();
                cmpStr = text.substring(0,text.indexOf('~')-1).trim();
                group = group.trim();
                if(group.equalsIgnoreCase(cmpStr)) break;
            }

            return(child);
    }
    
    //*************************** Start Objects/Nodes on tree functions

    // adjustment sets the distance between the nodes and child nodes.

    public void adjustment(double d) {
        Tree.setStretchFactor(d/8.0);
        repaintAll();
    }

    public void clearlights() {
        Tree.clearSpotlights();
        repaintAll();
    }
    
    /**
     * It clears a tree to the designated node it has been told to return back to.  All of the nodes 
     * below this node are deleted and animation is turned off afterwards.
     * @param root    StdTreeDataNode, has the start point to remove all of the root's links
     */
    
    public void clear_tree(StdTreeDataNode root) {
        Tree.setAnimateEdits(true);
        data_model.removeAllChildren(root);
        Tree.setAnimateEdits(false);
    }
    
    /**
     * Changes the current root to another node in the build tree.
     * @param tmpRoot     StdTreeDataNode, The new root
     */
    
    public void set_root(StdTreeDataNode tmpRoot) {
        data_model.removeAllChildren((StdTreeDataNode)data_model.getRoot());
        data_model.setRoot(tmpRoot);
        drawMe();
    }
    
	/**
	 * Creates a node with the paramters passed to it.
	 * @param name         String, name of the node to display
	 * @param color        String, not used
	 * @param information  String, the pop up text for the current node
	 * @return node        StdTreeDataNode, the node created with the parameters 
	 */
    
    public StdTreeDataNode create_node(String name,String color,String information) {
        name = name.trim();

        StdTreeDataNode node = new StdTreeDataNode(name,null,new Color(197,213,169));

        node.setTooltipText(information);

        node.setTextColor(new Color(0,71,49));

        return(node);
    }

	/**
	 * Creates the root node to hold the other branches of the tree.
	 * @param name    String, holds the name of the current root
	 * @param user_id String, hold the string value of the id 
	 * @return node   StdTreeDataNode, the root created with color and other node values
	 */

    public StdTreeDataNode create_root(String name,String user_id) {
        StdTreeDataNode node = new StdTreeDataNode(name,user_id,new Color(2,71,49));
        
        node.setTextColor(Color.white);
        node.setNodeColor(new Color(98,100,105));
        
        return(node);
    }

	/**
	 * Creates the leaf node for one gift, labelled with the chosen node fields.
	 * @param fields    String[] holds the fields of the gift
	 * @param gift_key  String, the gift key stored on the node
	 * @return node     StdTreeDataNode 	    
	 */
    
    public StdTreeDataNode create_branch(String[] fields,String gift_key) {
            String amount = ChangeAmount(fields[fields.length-1]);

            StdTreeDataNode node;

            String toolTipText = fields[0];

            String label = "";

            for(int i=0; i<labelFields.length; i++) {

                int index = labelFields[i];
             // choices.length marks the amount field
                if(index == choices.length) 
                    label += amount;
                else label += fields[index];
                if(i+1 != labelFields.length) label += " ~ ";

            }

            node = new StdTreeDataNode(label,null,new Color(102,141,60)); 
            node.setTooltipText(toolTipText);
            node.setTextColor(Color.white);

            node.setText2(gift_key);

            return(node);
    }    
    
	/**
	 * Formats the amount as a dollar string.
	 * @param fS  String 
	 * @return "$" + Add_Coma(fS) 
	 */

    private String ChangeAmount(String fS) {
        return("$" +Add_Coma(fS));
    }



    /**
     * Save_User_Settings encodes the chosen tree levels (5 codes) and node fields (3 codes)
     * and saves them on the host, padding unused slots with '~'.
     */    
    
    private void Save_User_Settings() {
            String str = "";
            int len1 = 0,len2 = 0;
            char settings[] = new char[8];
            String[] listItems1 = listB.getItems(),listItems2 = listD.getItems();
            len1 = listItems1.length;
            len2 = listItems2.length;

            URLConnection hc;
            BufferedReader read;
            String url = new String(holder.getCodeBase().toString());

            for(int i=0;i<len1;i++) settings[i] = encode_setting(listItems1[i].toString());

            // An empty tree layout is saved as Campaign ('c'), so a later load never yields zero
            // levels.
            if(len1 < 5) {
                if(len1 == 0) {
                    settings[0] = 'c';
                    len1++;
                }
                for(int i=len1;i<len1+(5-len1);i++)
                    settings[i] = '~';
            }

            for(int i=0;i<len2;i++) settings[5+i] = encode_setting(listItems2[i].toString());

            // An empty node layout is saved as Amount ('t').
            if(len2 < 3) {
                if(len2 == 0) {
                    settings[5+len2] = 't';
                    len2++;
                }
                for(int i=len2;i<len2+(3-len2);i++)
                    settings[i+5] = '~';
            }

            try {

                for(int i=0;i<8;i++) {
                    str = str + settings[i];
                }

                hc = new URL(url+"../../scripts/mill/HyperTree.dll?Save_User_Settings?user_name="+loginName+"&setting="+str).openConnection();
                hc.setDoInput(true);
                read = new BufferedReader(new InputStreamReader(hc.getInputStream()));
                str = read.readLine();	
                System.out.println("SaveUserSettings: " + str);
                read.close();
            }
            catch(IOException ioe) {System.out.println("could not save user settings, please check username");System.out.println(ioe.toString());}
    }
    
    private String Get_User_Settings() {
            String str = "",url = new String(holder.getCodeBase().toString());
            URLConnection hc;
            BufferedReader read;

            try {
            	hc = new URL(url+"../../scripts/mill/HyperTree.dll?LoadUserSettings?User="+loginName).openConnection();
                read = new BufferedReader(new InputStreamReader(hc.getInputStream()));
                str = read.readLine();	
                System.out.println("LoadUserSettings: " + str);
                read.close();
            }
            catch(IOException ioe) {System.out.println("could not read user settings, please check username");System.out.println(ioe.toString());str=null;}

            return(str);
    }

    public void load_settings() {
        String config = Get_User_Settings();

        if(listA.getItemCount() > 0) listA.removeAll();
        if(listB.getItemCount() > 0) listB.removeAll();
        if(listC.getItemCount() > 0) listC.removeAll();
        if(listD.getItemCount() > 0) listD.removeAll();

        for(int i=0; i<choices.length; i++) {
            listA.add(choices[i]);
            listC.add(choices[i]);
        }

        // Amount is never a tree level, so it is only offered in the node field lists (listC and
        // listD).
        if(listA.getItemCount() > 0) listA.remove("Amount");

        if(config != null) {

            StringBuffer sb = new StringBuffer(config);

            for(int i=0;i<5;i++) {
                if(sb.charAt(i) != '~' && sb.charAt(i) != ' ') {
                    listB.add(decode_setting(sb.charAt(i)));
                    listA.remove(decode_setting(sb.charAt(i)));
                }
            }

            for(int i=5; i<8; i++) {
                if(sb.charAt(i) != '~' && sb.charAt(i) != ' ') {
                    listD.add(decode_setting(sb.charAt(i)));
                    listC.remove(decode_setting(sb.charAt(i)));
                }
            }

        }

        else {
            listB.add(listA.getItem(2));
            listB.add(listA.getItem(3));
            listB.add(listA.getItem(4));
            listD.add("Amount");
            listC.remove("Amount");
            listA.remove(2);
            listA.remove(2);
            listA.remove(2);
        }

        // The Add button stays enabled until listB reaches five levels.
        if(listB.getItemCount() > 0) {
            button4.setEnabled(true);
            button5.setEnabled(true);
            if(listB.getItemCount() > 4) button3.setEnabled(false);
            else button3.setEnabled(true);
        }

        repaint();
    }//END of load_settings()

	    // maps a one letter setting code to its field name
    private String decode_setting(char code) {	
	switch(code) {
		case 'p':
		return("Effective Date");
		case 'm':
				return("Method of Tender");
			case 'c':
				return("Campaign");
			case 'y':
				return("Campaign Year");
			case 's':
				return("Solicitation");
			case 'a':
				return("Account Number");
			case 'g':
				return("Gift Type");
			case 'n':
				return("Account Name");
			case 't':
				return("Amount");
			default:
				return("");
		}
	}

	    // str : the field name to encode, the returned value is its one letter setting code
    private char encode_setting(String str) {
            if (str.equalsIgnoreCase("Effective Date"))     return ( 'p' );
			else
			if (str.equalsIgnoreCase("Method of Tender"))   return ( 'm' );
			else
			if (str.equalsIgnoreCase("Campaign"))           return ( 'c' );
			else
			if (str.equalsIgnoreCase("Campaign Year"))      return ( 'y' );
			else
			if (str.equalsIgnoreCase("Solicitation"))       return ( 's' );
			else
			if (str.equalsIgnoreCase("Account Number"))     return ( 'a' );
			else
			if (str.equalsIgnoreCase("Gift Type"))          return ( 'g' );
			else
			if (str.equalsIgnoreCase("Account Name"))       return ( 'n' );
			else
			if (str.equalsIgnoreCase("Amount"))             return ( 't' );
			else
			return ( '~' );
	}

	public void read_list() {
		String[] listItems1 = listB.getItems(),listItems2 = listD.getItems();
		levelFields = new int[listItems1.length];
		labelFields = new int[listItems2.length];

		for(int i=0;i<listItems1.length;i++) {
			for(int j=0; j<8; j++) {
				if(listItems1[i].equals(choices[j])) {
					levelFields[i] = j;
					break;
				}

			}
		}

		for(int i=0;i<listItems2.length;i++) {
			for(int j=0;j<8; j++) {
				if(listItems2[i].equals(choices[j])) {
					labelFields[i] = j;
					break;
				}
			}
			if(listItems2[i] == "Amount") labelFields[i] = choices.length;
		}
	}

	private boolean set_painter_background() {
		painter.setBackgroundColor(holder.getBackground());

		return(false);
	}

//*** Debug level accessors
	public int GetDebug() {
		return(m_nDebug);
	}

	public void SetDebug(int nDebug) {
		if(nDebug > 0) System.out.println("<<<<<<<<<<<<<<<<<<<<<<<< Start GiftTree >>>>>>>>>>>>>>>>>>>>>>>>");
		m_nDebug = nDebug;
	}

//*** The giving Tree options, and GUI items
    private final GridBagLayout gridbag = new GridBagLayout();
    private final GridBagConstraints constraint = new GridBagConstraints();
    /**
     * num_choices and num_choosen set the visible rows of the four lists.
     */
    private int num_choices = 8,num_choosen = 8,m_nDebug = 0;
    /**
     * Horizontal scrollbar with minimum 1, maximum 72 and a visible amount of 1, so its value runs
     * from 1 to 71.
     */
    private Scrollbar expand = new Scrollbar(Scrollbar.HORIZONTAL,1,1,1,72);
    
    private Panel pane1 = new Panel(new BorderLayout(0,0)),
    				pane3 = new Panel(new GridLayout(2,1)),
    				pane4 = new Panel(new GridLayout(3,1)),
    				pane5 = new Panel(new BorderLayout(0,0)),
    				pane6 = new Panel();
    
    private Label 	label1 = new Label("Available Fields",Label.CENTER),
    				label2 = new Label("Display Field(s)",Label.CENTER),
    				label3 = new Label(),
    				label4 = new Label("Expansion : ",Label.CENTER);
    				
    private Button 	button1 = new Button("  Ok  "),
    				button2 = new Button("Cancel"),
    				button3 = new Button("Add"),
    				button4 = new Button("Remove"),
    				button5 = new Button("Remove All"),
    				button6 = new Button("Up"),
    				button7 = new Button("Down"),
    				button8 = new Button("Tree Settings");
    				
    private List 	listA = new List(num_choices, true),
    				listB = new List(num_choosen, true),
    				listC = new List(num_choices, true),
    				listD = new List(num_choices, true);
    
   	private CheckboxGroup cgb = new CheckboxGroup();
   
	private Checkbox boxOne = new Checkbox("Tree Layout",cgb,true),
						boxTwo = new Checkbox("Node Layout",cgb,false);
    
    /**
     * Order must match the list array built in Read_Information. Amount must stay last, because
     * choices.length is used as its marker.
     */
    private String[] choices = {"Effective Date","Method of Tender","Campaign","Campaign Year","Solicitation","Account Number","Gift Type","Account Name","Amount"};
    private int[] levelFields,labelFields;
    private String[] node_colors = {"616161","404040","808080","616161","404040","808080","616161","404040"};
    private BuildTree builder = new BuildTree();
  	private String type; 
  	private MenuItem miDisplay; 
  	private Image image;


	/**
	 * Options dialog. listA and listB edit the tree levels, and listC and listD edit the node
	 * label fields. Only one pair is visible at a time, chosen by the two checkboxes and tracked
	 * in nodeSelector.
	 */
	class OptionsDialog extends Dialog implements FocusListener,AdjustmentListener,KeyListener,
												  ItemListener,MouseListener,ActionListener
  	{
		private static final long serialVersionUID = -3550905970769273557L;

		public boolean type_menu = true;
    
    	// paint with the holder's background color

    	public void paint(Graphics g) {
    		g.setColor(holder.getBackground());
    		super.paint(g);
    	}
    
        public OptionsDialog(Frame createFrame) {
                super(createFrame);

                set_properties();
                add_objects();
                add_listeners();
        }

        private void set_properties() {

                setResizable(false);
                setLayout(gridbag);
                setSize(450,300);
                setLocation(300,200);
                setTitle("Giving Tree Options");
                setBackground(holder.getBackground());


                set_GridBagProperties();

                listA.setMultipleMode(false);
                listB.setMultipleMode(false);
                listC.setMultipleMode(false);
                listD.setMultipleMode(false);
                nodeSelector = false;

                
                pane1.setBackground(holder.getBackground());
                pane3.setBackground(holder.getBackground());
                pane4.setBackground(holder.getBackground());
                pane5.setBackground(holder.getBackground());
                pane6.setBackground(holder.getBackground());

                label4.setBackground(holder.getBackground());
                label1.setBackground(holder.getBackground());
                label2.setBackground(holder.getBackground());
                listA.setBackground(holder.getBackground());
                listB.setBackground(holder.getBackground());
                listC.setBackground(holder.getBackground());
                listD.setBackground(holder.getBackground());
                expand.setBackground(holder.getBackground());
                button1.setBackground(holder.getBackground());
                button2.setBackground(holder.getBackground());
                button3.setBackground(holder.getBackground());
                button4.setBackground(holder.getBackground());
                button5.setBackground(holder.getBackground());
                button6.setBackground(holder.getBackground());
                button7.setBackground(holder.getBackground());
                button8.setBackground(holder.getBackground());

				label3.setFont(new Font("SansSerif",Font.PLAIN,12));
				label1.setFont(new Font("SansSerif",Font.PLAIN,12));
				label2.setFont(new Font("SansSerif",Font.PLAIN,12));
				label4.setFont(new Font("SansSerif",Font.PLAIN,11));
				
				button6.setFont(new Font("SansSerif",Font.PLAIN,12));
				button7.setFont(new Font("SansSerif",Font.PLAIN,12));
                                                     
                addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				setVisible(false);
			}
                });
			                
                setBackground(holder.getBackground());	    				    	

        } //End of set_properties()
  
        private void Create_Popup() {

      	PopupMenu pops = new PopupMenu();
            pops.add(miDisplay = new MenuItem("Option Panel"));

            GTPanel.this.setNodePopup(pops);
 	  		GTPanel.this.setPanePopup(pops);

        }// End of Create_Popup()
          
/*******************
// simple method to convert a string color rep to a color
// the string is in the hexadecimal format like "00AEF4"
********************/        
        private Color stringToColor(String str) {
                int red = Integer.decode("0x"+str.substring(0,2)).intValue();

                int green = Integer.decode("0x"+str.substring(2,4)).intValue();

                int blue = Integer.decode("0x"+str.substring(4,6)).intValue();

                return(new Color(red,green,blue));
        }

        private void add_objects() {

                pane6.add(boxOne);
                pane6.add(boxTwo);
                pane5.add(expand);
                pane5.add("West",label4);
                pane4.add(button3);
                pane4.add(button4);
                pane4.add(button5);
                pane3.add(button6);
                pane3.add(button7);
                pane1.add("West", listA);
                pane1.add("Center", pane4);
                pane1.add("East", listB);
                add(listA);
                add(listB);
                add(listC);
                add(listD);
                add(pane4);
                add(pane3);
                add(label1);
                add(label2);
                add(pane5);
                add(pane6);
                add(button1);
                add(button2);
        } //END add_objects()


        private void add_listeners() {
                listA.addMouseListener(this);
                listB.addMouseListener(this);
                listC.addMouseListener(this);
                listD.addMouseListener(this);
                boxOne.addItemListener(this);
                boxTwo.addItemListener(this);
                button1.addMouseListener(this);
                button2.addMouseListener(this);
                button3.addMouseListener(this);
                button4.addMouseListener(this);
                button5.addMouseListener(this);
                button6.addMouseListener(this);
                button7.addMouseListener(this);
                button8.addMouseListener(this);
                expand.addAdjustmentListener(this);
        } //END add_listeners()


  // shows the node info dialog when the popup menu item is chosen

        public void actionPerformed(ActionEvent e) {
                if(e.getSource() == miDisplay) dpanel.setVisible(true);
        }

  	
		/**
		 * Node Layout allows up to three fields and keeps at least one. Tree Layout allows up to
		 * five levels and may be empty. Add, Remove and Remove All are enabled to match.
		 */
		public void itemStateChanged(ItemEvent e) {
			
			Checkbox selected = cgb.getSelectedCheckbox();
  	
			if(selected == boxTwo) {
    	
				listC.setVisible(true);
				listA.setVisible(false);
		
				listD.setVisible(true);
				listB.setVisible(false);

				nodeSelector = true;
				
				if(listD.getItemCount() >1 && listD.getItemCount() <3) {
					button3.setEnabled(true);
                	button4.setEnabled(true);
			    	button5.setEnabled(true);
				}

				if(listD.getItemCount() >= 3) {
					button3.setEnabled(false);
                	button4.setEnabled(true);
			    	button5.setEnabled(true);
				}
		
				if(listD.getItemCount() ==1) {
					button3.setEnabled(true);
			    	button4.setEnabled(false);
			    	button5.setEnabled(false);
				}
		
			}
	
			if(selected == boxOne) {
    	
				listC.setVisible(false);
				listA.setVisible(true);

				listD.setVisible(false);
				listB.setVisible(true);
    		
				nodeSelector = false;

				if(listB.getItemCount() >0 && listB.getItemCount() <5) {
					button3.setEnabled(true);
                	button4.setEnabled(true);
        	        button5.setEnabled(true);
    			}

                if(listB.getItemCount() >= 5) {
            	    button3.setEnabled(false);
                	button4.setEnabled(true);
        	        button5.setEnabled(true);
    	        }

	            if(listB.getItemCount() == 0) {
           	        button3.setEnabled(true);
       	        	button4.setEnabled(false);
   	            	button5.setEnabled(false);
	            }

			}//END of if selected == boxOne 
			
		} //END of item StateChanged
    
		public void adjustmentValueChanged(AdjustmentEvent e) {
			adjustment(expand.getValue()/2.0);
		}
    
    // unused listener methods
		public void focusGained(FocusEvent e) {}
    	public void focusLost(FocusEvent e) {}

		public void keyPressed(KeyEvent e) {};
		public void keyReleased(KeyEvent e) {};
		public void keyTyped(KeyEvent e) {};

		public void mouseEntered(MouseEvent e) {};
		public void mouseExited(MouseEvent e) {};
		public void mousePressed(MouseEvent e) {};
    	public void mouseClicked(MouseEvent e) {};
  
		public void mouseReleased(MouseEvent e) {
			
			int clicks = e.getClickCount();
			Object o = e.getComponent();
  	
  			// Ok: rebuild the tree with the chosen settings and save them
  			
			if(o == button1) {
				
				// Ok waits for a build still running, then clears the tree and rebuilds it from
				// the lists now shown. With no levels chosen, nothing is rebuilt; the saved
				// settings are reloaded and the root label goes back to the user name.
				try {builder.join();} catch(InterruptedException ie) {}
				data_model.removeAllChildren((TreeDataNode)data_model.getRoot());

				if(listB.getItemCount() >0) {
	    			read_list();
	    			builder = new BuildTree();
	    			builder.start();					       
				}
    			else {
    				load_settings();
    				root.setText(userName);
				}
								
                // Runs whether or not a rebuild was started, so an empty layout is saved with its
                // defaults.
                Save_User_Settings();
                
                repaintAll();

                setVisible(false);

            }
            else if(o == button3) {
				if(nodeSelector == false) {
                	String tmp;
                	if((tmp = listA.getSelectedItem()) != null) {
    	               	listA.remove(tmp);
					    listB.add(tmp);
    		           	button4.setEnabled(true);
        	           	button5.setEnabled(true);
                	}
					
                	if(listB.getItemCount() >= 5) {
    	               	button3.setEnabled(false);
					}
				}
    			else {
                	String tmp;
                	if((tmp = listC.getSelectedItem()) != null) {
                   		listC.remove(tmp);
					   	listD.add(tmp);
					   	button4.setEnabled(true);
					   	button5.setEnabled(true);
    	            }
	    			
					if(listD.getItemCount() >= 3) {
    	               	button3.setEnabled(false);
					}
				}
	        } 
			else if(o == button4) {
                if(nodeSelector == false) {
    	            String tmp;
        	        if((tmp = listB.getSelectedItem()) != null) {
						listB.remove(tmp);
    			        listA.add(tmp);
					}
    	                
        	        if(listB.getItemCount() == 0) {
    				   	button3.setEnabled(true);
    		           	button4.setEnabled(false);
        		       	button5.setEnabled(false);
    	            }

    				if(listB.getItemCount() <5) { 
    	        	    button3.setEnabled(true);
        	        	button4.setEnabled(true);
            	    	button5.setEnabled(true);
                	}
	    		
				} 
				else { 
    	            String tmp;
        	        // Amount cannot be removed from the node fields here.
        	        if((tmp = listD.getSelectedItem()) != null && tmp != "Amount") {
						listD.remove(tmp);
					    listC.add(tmp);
					}
 
                    if(listD.getItemCount() < 3) {
                    	button3.setEnabled(true);
		            	button4.setEnabled(true);
    	            	button5.setEnabled(true);
	                }                
	                    
                    if(listD.getItemCount() <= 1) {
    				    button3.setEnabled(true);
    		            button4.setEnabled(false);
        	        	button5.setEnabled(false);
		            }
                }    		
            }		 
	    	else if(o == button5) {
    			if(nodeSelector == false) {
        	    	String[] listItems = listB.getItems();
            		int len = listItems.length;
            		if(len >0) for(int i=0;i<len;i++) listA.add(listItems[i]);
	        		listB.removeAll();
		        	button4.setEnabled(false);
		        	button5.setEnabled(false);        	    
            		button3.setEnabled(true);
            	}
            	else {
                	String[] listItems = listD.getItems();
                    int len = listItems.length;
                    if(len >0) for(int i=0;i<len;i++) listC.add(listItems[i]);
                    listD.removeAll();
                    // Remove All on the node fields still keeps Amount, so a gift label is never
                    // empty.
                    listD.add("Amount");
                    listC.remove("Amount");
                    button4.setEnabled(false);
                    button5.setEnabled(false);
                    button3.setEnabled(true);
                }
            } 
            else if(o == button8) {
            	setBackground(holder.getBackground());            
                load_settings();
                setVisible(true);
            } 
            else if(o == button2) {
            	setVisible(false);
            } 
            else if(o == button6) {
            	if(nodeSelector == false) {
           	       	String tmp;
               	    int index = 0;
                   	if((tmp = listB.getSelectedItem()) != null) {
                       	if((index = listB.getSelectedIndex()) > 0) {
                            listB.remove(index);
                            listB.add(tmp,index-1);
                            listB.select(index-1);
                        }
                   	}
            	}
            	else {
               		String tmp;
                    int index = 0;
                    if((tmp = listD.getSelectedItem()) != null) {
                    	if((index = listD.getSelectedIndex()) > 0) {
                       	    listD.remove(index);
                           	listD.add(tmp,index-1);
                            listD.select(index-1);
                        }
                    }
            	}    		
    		}
            else if(o == button7) {
		        if(nodeSelector == false) {
                    String tmp = "";
                    int index = 0;
                    if((tmp = listB.getSelectedItem()) != null) {
                        // Moves the selected item down one place.
                        if((index = listB.getSelectedIndex()) < 5) {
                            if(listB.getItemCount() > 1) {
                                listB.remove(index);
                                listB.add(tmp,index+1);
                                listB.select(index+1);
                            }
                        }
                    }
                }
                else {
                    String tmp = "";
	                int index = 0;
    	            if((tmp = listD.getSelectedItem()) != null) {
        	            if((index = listD.getSelectedIndex()) < 3) {
            	            if(listD.getItemCount() > 1) {
                	            listD.remove(index);
                    	        listD.add(tmp,index+1);
                        	    listD.select(index+1);
                            }
                        }
                    }
                }
            }

            //check for double clicks
            if(((e.getModifiers()&InputEvent.BUTTON1_MASK) != 0) && (clicks >= 2)) {
                if(o == listA) {
                    String tmp="";
                    if((tmp = listA.getSelectedItem()) != null) {
                        if(listB.getItemCount() < 5) {
                            listB.add(tmp);
                            listA.remove(tmp);
                            button3.setEnabled(true);
                            if(listB.getItemCount() > 0) {
                                button4.setEnabled(true);
                                button5.setEnabled(true);
                                if(listB.getItemCount() >4) button3.setEnabled(false);
                            }
                        }
                        else button3.setEnabled(false);
                    }
                }
                else if(o == listB) {
                    String tmp="";
                    if((tmp = listB.getSelectedItem()) != null) {
                        if(listB.getItemCount() > 0) {
                            listA.add(tmp);
                            listB.remove(tmp);
                            button3.setEnabled(true);
                        }
                        if(listB.getItemCount() < 1) {
                            button4.setEnabled(false);
                            button5.setEnabled(false);
                        }
                        if(listB.getItemCount() > 5) button3.setEnabled(false);
                    }
                }
                else if(o == listC) {
                    String tmp = "";
                    if((tmp = listC.getSelectedItem()) != null) {
                        if(listD.getItemCount() < 3) {
                            listD.add(tmp);
                            listC.remove(tmp);
                        }
                                               
                        if(listD.getItemCount() >= 3) {
                            button3.setEnabled(false);
                        }                    
    
                        if(listD.getItemCount() >1) {
                            button4.setEnabled(true);
                            button5.setEnabled(true);
                        }

                        if(listD.getItemCount() == 1) {
                            button3.setEnabled(true);
                            button4.setEnabled(false);
                            button5.setEnabled(false);
                        }
                    } 
                }
                else if(o == listD) {    
                    String tmp = "";
                    if((tmp = listD.getSelectedItem()) != null) {
                        // Amount stays, and the last remaining node field cannot be removed.
                        if(listD.getItemCount() >1 && tmp != "Amount") {
                            listC.add(tmp);
                            listD.remove(tmp);
                        }

                        if(listD.getItemCount() <=1) {
                            button4.setEnabled(false);
                            button5.setEnabled(false);
                        }
                                    
                        if(listD.getItemCount() >= 3) {
                            button3.setEnabled(false);
                        }

                        if(listD.getItemCount() < 3) {
                            button3.setEnabled(true);
                        }
                    }
                }
            }
        } //END of mouseReleased
      
    /**
     * y is the grid row and x the grid column. width and height are the numbers of columns and
     * rows the cell spans.
     */
    private void buildConstraints(GridBagConstraints constraint,int y,int x,int width,
                                                            int height,int spacewidth,int spaceheight) {
              
            constraint.gridx = x;
            constraint.gridy = y;
            constraint.gridwidth = width;
            constraint.gridheight = height;
            constraint.weightx = spacewidth;
            constraint.weighty = spaceheight;
            constraint.insets = new Insets(1,1,1,1);
    }

    private void set_GridBagProperties() {
            buildConstraints(constraint,2,0,2,7,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.CENTER;
            constraint.insets = new Insets(2,1,1,1);
            gridbag.setConstraints(listA, constraint);
 
            buildConstraints(constraint,6,2,1,3,1,1);
            constraint.fill = GridBagConstraints.HORIZONTAL;
            constraint.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(pane4, constraint);

            buildConstraints(constraint,2,3,1,7,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(listB, constraint);

            // listC and listD take the same cells as listA and listB. Only one pair is visible at
            // a time, so they do not overlap on screen.
            buildConstraints(constraint,2,0,2,7,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.CENTER;
            constraint.insets = new Insets(2,1,1,1);
            gridbag.setConstraints(listC, constraint);

            buildConstraints(constraint,2,3,1,7,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.CENTER;
            constraint.insets = new Insets(0,0,2,1);
            gridbag.setConstraints(listD, constraint);
    
            buildConstraints(constraint,5,4,1,2,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.CENTER;
            constraint.insets = new Insets(0,0,0,0);
            gridbag.setConstraints(pane3, constraint);

            buildConstraints(constraint,1,1,1,1,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(2,1,1,1);
            
    		gridbag.setConstraints(label1, constraint);

    		buildConstraints(constraint,1,3,1,1,1,1);
       		constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(2,1,1,1);

            gridbag.setConstraints(label2, constraint);

            buildConstraints(constraint,10,2,1,1,1,1);
            constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.WEST;
            
            gridbag.setConstraints(button1, constraint);

            buildConstraints(constraint,10,2,1,1,1,1);
      		constraint.fill = GridBagConstraints.NONE;
            constraint.anchor = GridBagConstraints.EAST;

            gridbag.setConstraints(button2, constraint);
      
                buildConstraints(constraint,0,1,3,1,1,1);
                constraint.fill = GridBagConstraints.HORIZONTAL;
                constraint.anchor = GridBagConstraints.CENTER;

                gridbag.setConstraints(pane6,constraint);

                buildConstraints(constraint,12,1,3,2,1,1);
                constraint.fill = GridBagConstraints.HORIZONTAL;
                constraint.anchor = GridBagConstraints.EAST;
                constraint.insets = new Insets(1,1,1,1);
                gridbag.setConstraints(pane5, constraint);
        }

    }//END of OptionsDialog

    /**
     * Background thread that loads the host data and fills the tree. It reruns read_list() so that
     * levelFields and labelFields match the current listB and listD before any line is inserted.
     * It is started from the constructor and again each time Ok is pressed.
     */
    class BuildTree extends Thread {

        public void run() {
                synchronized(this) {
                        read_list();
                        // Returns only after every line from the host has been inserted under
                        // root. Centering the root afterwards places the finished tree, not a
                        // partly built one.
                        Read_Information(userID,root);
                        Center_Root();
                        terminate();
                }
        }

        public void terminate() {
		}
	}

    /**
     * Holder for a flag and an index. It starts as true and 0.
     */
    class item {
        public boolean flag;
        public int index;

        public item() {
            flag = true;
            index = 0;
        }

        public item(boolean flag, int index) {
            this.flag = flag;
            this.index = index;
        }
    }
}
