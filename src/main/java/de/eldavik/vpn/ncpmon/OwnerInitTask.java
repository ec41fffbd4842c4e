/*
 * Loads the renderer's bitmaps first, so loaded becomes true only after loadBitmaps returns.
 */
package de.eldavik.vpn.ncpmon;

class OwnerInitTask implements Runnable {
    final StatusImageRenderer owner;

    OwnerInitTask(final StatusImageRenderer renderer) {
        owner = renderer;
    }

    @Override
    public void run() {
        owner.loadBitmaps();
        owner.loaded = true;
    }
}
