/*
 * Wi-Fi variant of the QL-820. It inherits the whole BrotherQL720Service flow and changes only the
 * reported model name and the printer settings, which select QL_820NWB on the network port with
 * custom paper, landscape orientation and auto-cut at the end.
 */
package com.seltaren.eezyprinter.brother;

import android.content.Context;

import com.brother.ptouch.sdk.PrinterInfo;

/**
 * QL-820クラスサービクラス
 */

public class BrotherQL820WIFIService extends BrotherQL720Service {

    /**
     * コンストラクタ
     * @param context コンキスト
     */
    public BrotherQL820WIFIService(Context context) {
        super(context);
        // Runs after super(context), so "QL-820NWB" is the name held once construction finishes.
        setModelName("QL-820NWB");
    }

    /**
     * プリンター情報を取得する
     * @return プリンター情報
     */
    @Override
    public PrinterInfo getPreferencesPrinterInfo() {
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.printerModel = PrinterInfo.Model.QL_820NWB;
        // プリント設定
        printerInfo.port=PrinterInfo.Port.NET;
        printerInfo.numberOfCopies = mNumberOfCopie;
        // 用紙サイズ設定
        printerInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
        // 用紙の方向
        printerInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
        // 寄せの設定 縦方向
        printerInfo.valign = PrinterInfo.VAlign.MIDDLE;
        // プリントメード設定
        printerInfo.printMode = PrinterInfo.PrintMode.ORIGINAL;
        // 自動カットの設定
        printerInfo.isAutoCut = true;
        // 最後までカット（1枚のみカット）の設定 ※上記が true の場合に有効
        printerInfo.isCutAtEnd = true;
        // ハーフカットの設定
        printerInfo.isHalfCut = false;

        return printerInfo;
    }

    /**
     * プリンター機器名設定
     * @param modelName  プリンター機器名
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
