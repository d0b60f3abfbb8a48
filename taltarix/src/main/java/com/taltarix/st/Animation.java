/*
 * Drives a fixed-step animation whose progress runs from 0.0 to 1.0 and is over once it reaches
 * 1.0. Each call to step, advance or paintTimed adds an increment, caps progress at 1.0 and hands
 * the new value to a subclass hook: applyProgress for model updates, render for drawing.
 */
package com.taltarix.st;

import java.awt.Graphics;

abstract class Animation {
    double progress;
    double duration;

    Animation(double duration) {
        this.duration = duration;
        progress = 0.0;
    }

    boolean isRunning() {
        return progress < 1.0;
    }

    void step() {
        advance(duration);
    }

    /**
     * A zero increment falls back to duration, so with duration 0.05 each call adds 0.05 and about
     * twenty calls finish the animation.
     */
    void advance(double durationInc) {
        if (durationInc == 0.0) {
            durationInc = duration;
        }
        progress += durationInc;
        if (progress > 1.0) {
            progress = 1.0;
        }
        applyProgress(progress);
    }

    int paint(Painter renderer, Graphics g, int backgroundColor) {
        return paintTimed(renderer, g, backgroundColor, duration);
    }

    /**
     * Returns how many wall-clock milliseconds the render took.
     */
    int paintTimed(Painter renderer, Graphics g, int backgroundColor, double durationInc) {
        long startTime = System.currentTimeMillis();
        if (durationInc == 0.0) {
            durationInc = duration;
        }
        progress += durationInc;
        if (progress > 1.0) {
            progress = 1.0;
        }
        render(renderer, g, backgroundColor, progress);
        return (int) (System.currentTimeMillis() - startTime);
    }

    void finish() {
        progress = 1.0;
        applyProgress(progress);
    }

    void onStart() {
    }

    double getProgress() {
        return progress;
    }

    double getDuration() {
        return duration;
    }

    abstract void render(Painter renderer, Graphics g, int backgroundColor, double durationInc);

    abstract void applyProgress(double progressValue);
}
