import java.applet.Applet;
import java.awt.Color;

/////////////////////////////////////////////////////////////////////////
//
//                             BApplet
//
// Base class of the applets: an Applet with the helpers they share.
//
/////////////////////////////////////////////////////////////////////////

public class BApplet extends Applet {
	private static final long serialVersionUID = 1L;

	// Converts a colour given as hexadecimal "rrggbb", for example "00AEF4", without a '#'.
	public Color stringToColor(String str)
	{
		// Needs at least six characters, or substring throws. For example, "00AEF4" gives red 0,
		// green 174 and blue 244.
		int red   = Integer.parseInt(str.substring(0,2),16);
		int green = Integer.parseInt(str.substring(2,4),16);
		int blue  = Integer.parseInt(str.substring(4,6),16);

		return new Color(red,green,blue);
	}
}
