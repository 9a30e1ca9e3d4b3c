package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertController;

/**
 * Posts AlertController.b for the controller's w field with the two stored views, deferred by the
 * caller.
 */
public final class AlertLayoutRunnable implements Runnable {
    public final AlertController controller;
    public final View anchorView;
    public final View contentView;

    public AlertLayoutRunnable(AlertController alertController, View anchorView, View contentView) {
        this.controller = alertController;
        this.anchorView = anchorView;
        this.contentView = contentView;
    }

    @Override
    public final void run() {
        AlertController.b(this.controller.w, this.anchorView, this.contentView);
    }
}
