/*
 * Shows a small Swing window with a message, a note, a progress bar and a Cancel button for a long
 * task. The task thread drives it with setText, setProgress and the determinate switches, and
 * polls isCanceled. The setters only store values in fields and, once the window exists, queue a
 * refresh on the event thread, so they can be called before or after showing. The first
 * setVisible(true) builds the window on the event thread; close sets a flag that stops any later
 * build and disposes a built window.
 */
package edu.cmu.casos.script;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Progress window of a run, with a Cancel button. It holds its state in fields and builds the
 * window only when shown on a display, so every method is harmless headless.
 */
public class ScriptProgressMonitor {
    private final Component parent;
    private final int min;
    private final int max;
    private String message;
    private String note;
    private int progress;
    private boolean indeterminate;
    /**
     * Set on the event thread by the Cancel button or the close box and read by the task thread,
     * hence volatile.
     */
    private volatile boolean canceled;
    private volatile boolean closed;
    private JFrame frame;
    private JLabel messageLabel;
    private JLabel noteLabel;
    private JProgressBar bar;

    public ScriptProgressMonitor(Component parent, String message, String note, int min, int max) {
        this.parent = parent;
        this.message = message;
        this.note = note;
        this.min = min;
        this.max = max;
    }

    public void setVisible(boolean visible) {
        // When headless or after close nothing is built, so the monitor still works as a plain
        // holder of state.
        if (closed || GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            // Checked again on the event thread, since close may have run between scheduling and
            // running this task.
            if (frame == null && visible && !closed) {
                build();
            }
            if (frame != null) {
                frame.setVisible(visible);
            }
        });
    }

    private void build() {
        frame = new JFrame("Script");
        // Closing the window does not dispose it; it only marks the run as canceled, and the task
        // decides when to stop.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                canceled = true;
            }
        });
        messageLabel = new JLabel(message);
        noteLabel = new JLabel(note);
        bar = new JProgressBar(min, max);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> canceled = true);
        frame.add(messageLabel, BorderLayout.NORTH);
        frame.add(noteLabel, BorderLayout.CENTER);
        frame.add(bar, BorderLayout.SOUTH);
        frame.add(cancel, BorderLayout.EAST);
        frame.pack();
        frame.setLocationRelativeTo(parent);
        // Applies values set before the window existed, since update skipped them while frame was
        // null.
        refresh();
    }

    private void refresh() {
        if (frame != null) {
            messageLabel.setText(message);
            noteLabel.setText(note);
            bar.setIndeterminate(indeterminate);
            bar.setValue(progress);
        }
    }

    private void update() {
        if (frame != null) {
            SwingUtilities.invokeLater(this::refresh);
        }
    }

    public void setText(String message, String note) {
        this.message = message;
        this.note = note;
        update();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Reaching max ends the monitor: with min 0 and max 100, setProgress(100) disposes the
        // window instead of showing a full bar.
        if (progress >= max) {
            close();
        } else {
            update();
        }
    }

    public void setIndeterminate() {
        indeterminate = true;
        update();
    }

    public void setDeterminate() {
        indeterminate = false;
        update();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void close() {
        closed = true;
        if (frame != null) {
            SwingUtilities.invokeLater(() -> frame.dispose());
        }
    }
}
