/*
 * Shows args[0] in a modal dialog, or prints it when there is no display.
 */
package edu.cmu.casos.gui;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/**
 * Child-JVM command: shows a message and returns when it is closed; without a display it prints
 * the message.
 */
public class SimpleWindow {
    public static void main(String[] args) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(args[0]);
        } else {
            JOptionPane.showMessageDialog(null, args[0]);
        }
        // The explicit exit ends the JVM even though the Swing event thread started by the dialog
        // may still be alive.
        System.exit(0);
    }
}
