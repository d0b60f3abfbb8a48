package example;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.taltarix.st.STPanel;
import com.taltarix.st.io.stf.STFReader;

/**
 * The library in use: a Frame with an STPanel whose STControl reads tree.stf, shipped beside this
 * class, through an STFReader. The panel's messages, the licence check's among them, are listed
 * below it.
 */
public class StfExample {
	public static Frame open(STPanel panel) {
		Frame frame = new Frame("StarTree STF example");
		final List messages = new List(4);
		// The listener is registered before the dataset is set, so messages raised while it loads
		// are listed too.
		panel.addPropertyChangeListener(e -> {
			if ("message".equals(e.getPropertyName())) {
				messages.add(String.valueOf(e.getNewValue()));
			}
		});
		panel.setSTReader(new STFReader());
		// getResource gives null when tree.stf is not beside the class, and toString then throws
		// NullPointerException.
		panel.setDataset(StfExample.class.getResource("tree.stf").toString());
		frame.add(panel, BorderLayout.CENTER);
		frame.add(messages, BorderLayout.SOUTH);
		frame.setSize(500, 560);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose();
			}
		});
		frame.setVisible(true);
		return frame;
	}

	public static void main(String[] args) {
		open(new STPanel());
	}
}
