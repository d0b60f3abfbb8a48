/*
 * Hosts one applet per window; a browser would show it within a page.
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the browser's part in running an applet: a Frame holding the applet, an
 * AppletStub and AppletContext that give it its page parameters and code base and show its
 * status line to the user, and the init()/start() calls (stop()/destroy() when the window
 * closes). Nothing else of a browser is rebuilt.
 * <p>
 * Usage: AppletHost applet-class code-base-URL [name=value ...] (the page's PARAM tags)
 */
public class AppletHost implements AppletStub, AppletContext {
    private final Applet applet;
    private final URL codeBase;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Frame frame;
    private final Label status = new Label(" ");

    public AppletHost(Applet applet, URL codeBase, String[] pageParams) {
        this.applet = applet;
        this.codeBase = codeBase;
        for (String p : pageParams) {
            int eq = p.indexOf('=');
            params.put(p.substring(0, eq).toLowerCase(), p.substring(eq + 1));
        }
        frame = new Frame(applet.getClass().getName());
        frame.add(applet, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        applet.setStub(this);
        appletResize(size("width", 500), size("height", 700));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                AppletHost.this.applet.stop();
                AppletHost.this.applet.destroy();
                frame.dispose();
            }
        });
    }

    private int size(String name, int otherwise) {
        try {
            return Integer.parseInt(getParameter(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Shows the window, then runs the applet's init() and start(), as a browser does. */
    public void run() {
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
    }

    public Frame getFrame() {
        return frame;
    }

    // AppletStub

    public boolean isActive() {
        return frame.isDisplayable();
    }

    /**
     * The code base is returned here too, whereas a browser gives the URL of the page that holds
     * the applet.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    // AppletContext

    public void showStatus(String message) {
        status.setText(message);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * The name is ignored and the one hosted applet comes back, where a browser gives the applet
     * of that name or null.
     */
    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    /**
     * No clip is ever made; a browser returns a playable clip.
     */
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    /**
     * The URL is only written to the status line; a browser opens the page.
     */
    public void showDocument(URL url) {
        showStatus(url.toString());
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }

    public static void main(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] pageParams = new String[args.length - 2];
        System.arraycopy(args, 2, pageParams, 0, pageParams.length);
        final AppletHost host = new AppletHost(applet, new URL(args[1]), pageParams);
        host.getFrame().addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        host.run();
    }
}
