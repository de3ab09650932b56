package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import org.jhotdraw.util.ResourceBundleUtil;

/**
 * Base of the actions of the PDF panel. An action takes its name and tool tip from the
 * Labels under its ID, and updates its enabled state whenever a property of the panel
 * changes, such as "pdf" and "currentPageNumber".
 */
public abstract class AbstractViewAction extends AbstractAction implements PropertyChangeListener {
    protected final JPDFFilePanel panel;

    protected AbstractViewAction(JPDFFilePanel panel, String id) {
        this.panel = panel;
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.pdf.Labels");
        putValue(NAME, labels.getTextProperty(id));
        putValue(SHORT_DESCRIPTION, labels.getString(id + ".toolTipText"));
        panel.addPropertyChangeListener(this);
        updateEnabled();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        updateEnabled();
    }

    /**
     * Enables this action while the panel has a document.
     */
    protected void updateEnabled() {
        setEnabled(panel.getPDF() != null);
    }
}
