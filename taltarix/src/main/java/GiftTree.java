/*
 * An applet that sets its colours from page parameters and reads user details, a tree type and a
 * mode from the page. It fetches license lines from the applet's code base and hands all of these
 * to a GTPanel, which it adds and starts. init fixes the order: colours first, then the base init,
 * then initForm, which reads the license before it builds the panel, and only then are the panel
 * added and started. If the license cannot be read, License stays null and the reason appears in
 * the status line.
 */
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Label;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/////////////////////////////////////////////////////////////////////////
//
//                             GiftTree
//
// This class implements GiftTree in a version that can be used
// as a Java applet embedded in an HTML page.
//
/////////////////////////////////////////////////////////////////////////

// Entry point for embedded applet Gift Tree

public class GiftTree extends BApplet {
	private static final long serialVersionUID = -7448757989960408944L;
		// building applet
    public void init()
    {
		usePageParams();
		super.init ();
		initForm ();
		// main is only assigned inside initForm, so add and start must come after it or they would
		// get a null panel.
		add(main);
		main.start();
    }

    public void paint (Graphics g)
    {
		super.paint (g);
    }

	/////////////////////////////////////////////////////////////////////////
    void initForm()
	{
		String userName    = getParameter ("username");
		String userId      = getParameter ("id");
		String width       = getParameter ("width");
		String height      = getParameter ("height");
		String loginName   = getParameter ("user");
		String mode        = getParameter ("mode");
		type = getParameter("type");
		setLayout(new BorderLayout());
		/* if type is null, set gift tree as default*/
		if (type == null) {
			type = "gift";
		}
		// Runs before the GTPanel constructor so that License already holds the fetched lines;
		// after a failed read the null array is passed on unchanged.
		Read_License();
        main = new GTPanel ( 
        		this,
        		License,
        		userName,
        		userId,
        		type,
        		width,
        		height,
        		loginName,
        		mode);
    }

/////////////////////////////////////////////////////////////////////////
	private void usePageParams ()
	{
		String bkclrs = getParameter ("background");
		String frclrs = getParameter ("foreground");

		// Both colours fall back together when either one is missing, so a page that gives only
		// one of them still gets white on black.
		if (bkclrs==null || frclrs==null) {
			bkclrs = "FFFFFF";
			frclrs = "000000";
		}
		setBackground  (stringToColor (bkclrs));
		setForeground (stringToColor (frclrs));
	}

/////////////////////////////////////////////////////////////////////////

    public String[][] getParameterInfo ()
	{
		// Describes only label, background and foreground; the other parameters that initForm
		// reads are not listed here.
		String[][] info =
		{
			{"label",      "String", "Label string to be displayed"},
			{"background", "String", "Background color, format \"rrggbb\""},
			{"foreground", "String", "Foreground color, format \"rrggbb\""},
		};

        return info;
	}

/////////////////////////////////////////////////////////////////////////
    java.awt.Label label1 = new java.awt.Label();

	/**
	 * Reads exactly five lines from the URL; if the resource has fewer, the trailing entries are
	 * null because readLine returns null at end of stream. Connection and read errors are passed
	 * to the caller.
	 */
	protected String[] getLicenseString(String licurl)
		throws IOException, MalformedURLException
		{
			URL u = new URL(licurl);
			BufferedReader instr = null;
			URLConnection urlc = null;
			String[] lic = new String[5];
			urlc = u.openConnection();
			instr = new BufferedReader(new InputStreamReader(urlc.getInputStream()));	
			for (int i=0;i<5;i++) {
				lic[i] = instr.readLine();
			}
			instr.close();
			return lic;	
		}

    private boolean Read_License()
	{
		boolean bad_licence = false;
		// Builds the license URL from the applet's code base, so license.dat must sit in the same
		// directory as the applet code.
		String filename = getCodeBase ()+"license.dat";
        try {
        	License = getLicenseString(filename);
        }
		catch (MalformedURLException mu)
		{
			setMessage ("Could not read missing license");
		}
		catch (IOException io)
		{
			// The file name is shown first and then replaced by the error text; the exception
			// itself goes to the console.
			setMessage (filename);
			setMessage ("Corrupt or missing license");
			System.out.println(io.toString());
		}

        return bad_licence;
	}	// Read_License

	public void setMessage (String s)
	{
		showStatus (s);
	}

    private String [] License = null;
    private final String labelParam      = "label";
    private final String backgroundParam = "background";
    private final String foregroundParam = "foreground";
    private final String typeParam = "type";
    private final String modeParam = "mode";

	private GTPanel main;

	private String type;
	private final String nameParam = "username";
	private final String idParam = "id";
	private final String heightParam = "height";
	private final String widthParam = "width";
	private final String userParam = "user";
}
