/*
 * Abstract animation driver that moves a progress value from 0 toward 1 in steps, clamping it at
 * 1. Subclasses supply paint, used by advance, and applyProgress, used by advanceBy and finish.
 * isRunning stays true until progress reaches 1.
 */
package com.taltarix.st;

import java.awt.Graphics;

/**
 * Base class for animators.  Tracks the progress of the animation on a scale
 * of 0 to 1.
 */
abstract class Animator {
    /** Step size between indivisible animations */
    double step;
    /**
     * Current progress, starting at 0 and never raised above 1 by the methods here.
     */
    double progress;
    
    abstract void paint(Painter painter, Graphics g, int timeLimit, double progress);
    
    /** 
     * Apply the indicated progress (between 0 and 1). 
     */
    abstract void applyProgress(double pr);
    
    double getStep() {
        return step;
    }

    double getProgress() {
        return progress;
    }
    
    void finish() {
        progress = 1.0;
        applyProgress(progress);
    }
    
    /**
     * A newStep of 0 falls back to the default step. For example, with step 0.3 progress is 0.9
     * after three calls, and the fourth call clamps 1.2 to 1.0. Returns the milliseconds spent,
     * painting included.
     */
    int advance(Painter painter, Graphics g, int timeLimit, double newStep) {
        long startTime = System.currentTimeMillis();
        
        if (newStep == 0.0) {
            newStep = step;
        }

        progress += newStep;
        
        if (progress > 1.0) {
            progress = 1.0;
        }
        
        paint(painter, g, timeLimit, progress);
        return (int) (System.currentTimeMillis() - startTime);
    }

    int advanceDefault(Painter painter, Graphics g, int timeLimit) {
        return advance(painter, g, timeLimit, step);
    }

    /**
     * Same stepping and clamping as advance, but it applies the new state without painting and
     * without timing.
     */
    void advanceBy(double newStep) {
        if (newStep == 0.0) {
            newStep = step;
        }

        progress += newStep;
        
	if (progress > 1.0) {
	    progress = 1.0;
	}
        
        applyProgress(progress);
    }

    void advanceByStep() {
        advanceBy(step);
    }

    boolean isRunning() {
        return progress < 1.0;
    }
    
    Animator(double step) {
        this.step = step;
        this.progress = 0.0;
    }
}
