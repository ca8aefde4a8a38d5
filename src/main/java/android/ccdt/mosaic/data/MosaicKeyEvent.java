package android.ccdt.mosaic.data;

/**
 * key to operate mosaic
 */
public enum MosaicKeyEvent {
    /**
     * Constants carry no numeric codes, so only name and ordinal identify each key.
     */
    Left,      ///< left arrow
    Right,     ///< right arrow
    Up,        ///< up arrow
    Down,      ///< down arrow
    PageForward,   ///< page forward
    PageBackward,  ///< page backward
    Ok,        ///< ok button
}
