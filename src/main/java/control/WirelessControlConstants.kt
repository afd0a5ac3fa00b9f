/*
 * Integer command codes, as compile-time constants reachable without creating an instance.
 */
package control

class WirelessControlConstants {
    companion object {
        const val commandVersion: Int = 0x00

        const val commandModeTouch: Int = 0x64
        const val commandDragTouchPad: Int = 0x66
        const val commandModeMouse: Int = 0x65
        /**
         * Unlike the other codes, this value does not fit in one byte.
         */
        const val commandModeKey: Int = 0x3e8
    }
}
