/*
 * A single yes/no check; CLOSED is a shared instance that always answers false.
 */
package com.jalvebex.chudian.cdpush;

public interface PushGate {
    boolean isOpen();

    PushGate CLOSED = new PushGate() {
        @Override
        public boolean isOpen() {
            return false;
        }
    };

}
