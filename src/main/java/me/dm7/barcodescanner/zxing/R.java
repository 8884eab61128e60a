package me.dm7.barcodescanner.zxing;

public final class R {
    public static final class attr {
        public static final int borderAlpha = 0x7f030042;
        public static final int borderColor = 0x7f030043;
        public static final int borderLength = 0x7f030044;
        public static final int borderWidth = 0x7f030045;
        public static final int cornerRadius = 0x7f030070;
        public static final int finderOffset = 0x7f0300ae;
        public static final int laserColor = 0x7f0300d0;
        public static final int laserEnabled = 0x7f0300d1;
        public static final int maskColor = 0x7f0300eb;
        public static final int roundedCorner = 0x7f030134;
        public static final int shouldScaleToFill = 0x7f03014c;
        public static final int squaredFinder = 0x7f030159;
    }
    public static final class color {
        public static final int viewfinder_border = 0x7f05014a;
        public static final int viewfinder_laser = 0x7f05014b;
        public static final int viewfinder_mask = 0x7f05014c;
    }
    public static final class integer {
        public static final int viewfinder_border_length = 0x7f09002c;
        public static final int viewfinder_border_width = 0x7f09002d;
    }

    public static final class styleable {
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 0xA;
        public static final int BarcodeScannerView_squaredFinder = 0xB;
        public static final int[] BarcodeScannerView = {
                0x7f030042, 0x7f030043, 0x7f030044, 0x7f030045,
                0x7f030070, 0x7f0300ae, 0x7f0300d0, 0x7f0300d1,
                0x7f0300eb, 0x7f030134, 0x7f03014c, 0x7f030159
        };
    }
}
