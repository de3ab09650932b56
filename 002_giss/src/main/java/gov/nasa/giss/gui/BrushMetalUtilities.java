package gov.nasa.giss.gui;

import com.explodingpixels.painter.FocusStatePainter;
import com.explodingpixels.painter.GradientPainter;
import com.explodingpixels.painter.Painter;

import gov.nasa.giss.util.PlatformUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A set of utilities for dealing with brushed metal.
 */
final class BrushMetalUtilities
{

    /**
     * These are Leopard values. Each pairs with a non-Leopard value below, chosen by
     * PlatformUtilities.isMacLeopard().
     */
    private static final Color LEOPARD_BORDER_HIGHLIGHT_COLOR =
        new Color( 255, 255, 255, 110 );

    private static final Color LEOPARD_ACTIVE_TOP_COLOR =
        new Color( 187, 187, 187 );

    private static final Color LEOPARD_ACTIVE_BOTTOM_COLOR =
        new Color( 150, 150, 150 );

    private static final Color LEOPARD_INACTIVE_TOP_COLOR =
        new Color( 227, 227, 227 );

    private static final Color LEOPARD_INACTIVE_BOTTOM_COLOR =
        new Color( 207, 207, 207 );

    private static final Color LEOPARD_ACTIVE_SHADOW_COLOR =
        new Color( 64, 64, 64 );

    private static final Color LEOPARD_INACTIVE_SHADOW_COLOR =
        new Color( 135, 135, 135 );

    private static final Color BORDER_HIGHLIGHT_COLOR= new Color( 255, 255, 255,
                                                                  100 );

    private static final Color ACTIVE_TOP_COLOR=
        new Color( 200, 200, 200 );

    private static final Color ACTIVE_BOTTOM_COLOR= new Color( 167, 167, 167 );

    private static final Color INACTIVE_TOP_COLOR=
        new Color( 233, 233, 233 );

    private static final Color INACTIVE_BOTTOM_COLOR =
        new Color( 216, 216, 216 );

    private static final Color ACTIVE_SHADOW_COLOR =
        new Color( 86, 86, 86 );

    private static final Color INACTIVE_SHADOW_COLOR =
        new Color( 153, 153, 153 );

    private static Painter painter_;

    /**
     * Holds static helpers only and is never instantiated.
     */
    private BrushMetalUtilities()
    {
    }

    /**
     * Paints the brush metal background in the given component.
     * @param component The component in which to paint the brush metal.
     * @param g The graphics to use to paint the brush metal.
     */
    public static void paintBrushMetalBackground( Component component,
                                                  Graphics g )
    {
        // The component must be a JComponent whose parent frame exists, because the cast and the
        // root pane lookup rely on both.
        JComponent jcomp = ( JComponent )component;
        JFrame parent = GuiUtilities.getParentFrame( jcomp );
        Object o = parent.getRootPane().getClientProperty
            ( "apple.awt.brushMetalLook" );
        // A true apple.awt.brushMetalLook flag on the frame's root pane means nothing is painted
        // here. Any other value, or none, falls through to the painter.
        if ( o != null && o instanceof Boolean &&
             ( ( Boolean )o ).booleanValue() )
        {
            return;
        }

        // Off the Macintosh there is no painter, so nothing is drawn.
        Painter painter = getBrushMetalPainter();
        if ( painter != null )
        {
            // Painting on a copy keeps the painter's changes to the graphics state off the
            // caller's context. The copy is disposed afterwards.
            Graphics2D g2d = ( Graphics2D )g.create();
            painter.paint( g2d, component,
                           component.getWidth(), component.getHeight() );
            g2d.dispose();
        }
    }

    /**
     * Gets the color that should be used to highlight brushed metal.
     * @return The color that should be used to highlight brushed metal.
     */
    public static Color getHighlightColor()
    {
        if ( PlatformUtilities.isMacLeopard() )
        {
            return LEOPARD_BORDER_HIGHLIGHT_COLOR;
        }
        return BORDER_HIGHLIGHT_COLOR;
    }

    /**
     * Gets the color that should be used to shade brushed metal.
     * @param focused Whether the color to be applied is for a focused component
     * or not.
     * @return The color that should be used to shade brushed metal.
     */
    public static Color getShadowColor( boolean focused )
    {
        // Focused components get the darker shadow on both platforms, for example grey 64 against
        // 135 on Leopard.
        if ( focused )
        {
            return PlatformUtilities.isMacLeopard() ?
                   LEOPARD_ACTIVE_SHADOW_COLOR : ACTIVE_SHADOW_COLOR;
        }
        return PlatformUtilities.isMacLeopard() ?
               LEOPARD_INACTIVE_SHADOW_COLOR : INACTIVE_SHADOW_COLOR;
    }

    /**
     * Gets the shared brushed metal painter, creating it on first use.
     * @return The painter, or null when not running on a Macintosh.
     */
    public static Painter getBrushMetalPainter()
    {
        // The painter is built once and reused. On other platforms it stays null, so the checks
        // rerun on every call.
        if ( painter_ != null )
        {
            return painter_;
        }
        if ( PlatformUtilities.isMacintosh() )
        {
            if ( PlatformUtilities.isMacLeopard() )
            {
                Painter<Component> focusedPainter =
                    new GradientPainter( LEOPARD_ACTIVE_TOP_COLOR,
                                         LEOPARD_ACTIVE_BOTTOM_COLOR
                                       );
                Painter<Component> unfocusedPainter =
                    new GradientPainter
                                 ( LEOPARD_INACTIVE_TOP_COLOR,
                                   LEOPARD_INACTIVE_BOTTOM_COLOR
                                 );
                // The focused gradient is passed for the first two states and the unfocused one
                // for the last.
                painter_  = new FocusStatePainter
                    ( focusedPainter, focusedPainter, unfocusedPainter );
            }
            else
            {
                Painter<Component> focusedPainter =
                    new GradientPainter( ACTIVE_TOP_COLOR,
                                         ACTIVE_BOTTOM_COLOR
                                       );
                Painter<Component> unfocusedPainter =
                    new GradientPainter
                                 ( INACTIVE_TOP_COLOR,
                                   INACTIVE_BOTTOM_COLOR
                                 );
                painter_  = new FocusStatePainter
                    ( focusedPainter, focusedPainter, unfocusedPainter );
            }
            return painter_;
        }
        return null;
    }
}
