// Stand-in for the Brother label printer SDK (not served by any registry): the QL label rolls, by name.
package com.brother.ptouch.sdk;

public class LabelInfo {
    public enum QL700 { W12, W29, W38, W50, W54, W62, W17H54, W17H87, W23H23, W29H42, W29H90, W38H90, W39H48, W52H29,
        W62H29, W62H100, W60H86 }
}
