/*
 * Stand-in for the browser that hosts an applet: the example's host hands it to the PDF
 * panel. showDocument prints the URL that it is asked to show; the rest of the applet
 * context has nothing to give.
 */
package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class PrintingAppletContext implements AppletContext {
    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
