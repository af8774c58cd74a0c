/*
 * Thread that owns its own Looper. Other threads can block in getLooper until run has prepared the
 * looper, then build handlers on it or stop it with quitLooper. The lock guards the looper field
 * and carries the ready signal.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.Looper;

final class LooperThread extends Thread {
  private Looper looper;
  private final Object lock = new Object();

  public LooperThread(String name) {
    super(name);
  }

  public final Looper getLooper() {
    synchronized (lock) {
      while (looper == null) {
        try {
          // Interrupts are swallowed and the wait repeats, so this returns only once the looper
          // exists.
          lock.wait();
        } catch (InterruptedException ex) {
        }
      }

      return looper;
    }
  }

  public final void quitLooper() {
    synchronized (lock) {
      while (looper == null) {
        try {
          // Waits like getLooper, so a quit requested before run has started is held until the
          // looper exists.
          lock.wait();
        } catch (InterruptedException ex) {
        }
      }

      looper.quit();
    }
  }

  @Override
  public final void run() {
    Looper.prepare();
    synchronized (lock) {
      looper = Looper.myLooper();
      // Wakes every thread waiting in getLooper or quitLooper.
      lock.notifyAll();
    }
    // Processes messages until the looper is quit.
    Looper.loop();
  }
}
