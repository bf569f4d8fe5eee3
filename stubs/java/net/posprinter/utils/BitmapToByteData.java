// Stand-in for the POS printer SDK: how a bitmap is turned into printer dots.
package net.posprinter.utils;

public class BitmapToByteData {

    public enum BmpType {
        Dithering
    }

    public enum AlignType {
        Left
    }
}
