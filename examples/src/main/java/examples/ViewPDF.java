package examples;

import ch.randelshofer.pdf.JPDFFilePanel;

import com.sun.pdfview.PDFFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows the PDF file named on the command line in a window, with a JPDFFilePanel. Its
 * "open in new window" button prints the document's URL, as the browser would show it.
 */
public class ViewPDF {
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: ViewPDF file.pdf");
            System.exit(2);
        }
        File file = new File(args[0]);
        PDFFile pdf = new PDFFile(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
        SwingUtilities.invokeAndWait(() -> {
            JPDFFilePanel panel = new JPDFFilePanel();
            panel.setAppletContext(new PrintingAppletContext());
            panel.setOpenWindowEnabled(true);
            panel.setPDF(pdf);
            try {
                panel.setDocumentURL(file.toURI().toURL());
            } catch (java.net.MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
            JFrame frame = new JFrame(file.getName());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(panel);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }
}
