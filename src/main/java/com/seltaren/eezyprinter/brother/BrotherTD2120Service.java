/*
 * Prints to a Brother TD-2120N over Bluetooth using a custom paper definition file.
 * getPreferencesPrinterInfo makes sure td2120_57mm.bin exists under CUSTOM_PAPER_FOLDER on
 * external storage, copying it from the app's raw resources with raw2file on first use. It returns
 * null if the file still cannot be found. print only fills in the MAC address and calls
 * printProcess, with no pairing step.
 */
package com.seltaren.eezyprinter.brother;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brother.ptouch.sdk.PrinterInfo;
import com.seltaren.eezyprinter.DataToPrint;
import com.seltaren.eezyprinter.R;
import com.seltaren.eezyprinter.epson.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TD-2120Nプリンター制御クラス
 */

public class BrotherTD2120Service extends AbstractBrotherService {

    /**
     * Bluetoothへのアクセス要求に使用
     */
    public static int REQUEST_ENABLE_BT = 101;
    /**
     * 用紙情報の定義
     */
    public static final String CUSTOM_PAPER_FOLDER =
            Environment.getExternalStorageDirectory().toString() +
                    "/eezytrace/customPaperFileTD2120/";

    /**
     * プリンター名
     */
    String modelName = "TD-2120N";
    /**
     * 　Bluetoothアダプタ
     */
    BluetoothAdapter bluetoothAdapter;


    /**
     * コンストラクタ
     *
     * @param context アプリケーションコンキスト
     */
    public BrotherTD2120Service(Context context) {
        super(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPrinter.setBluetooth (bluetoothAdapter);
    }

    /**
     * プリンター情報を取得する
     *
     * @return プリンター情報
     * @throws Exception 実行時例外
     */
    @Override
    PrinterInfo getPreferencesPrinterInfo() throws Exception {
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.printerModel = PrinterInfo.Model.TD_2120N;

        // binファイル取得無ければコピる
        // 用紙名を設定
        String paperPath = CUSTOM_PAPER_FOLDER + "/td2120_57mm.bin";

        // CUSTOM_PAPER_FOLDER already ends with "/", so paperPath contains a doubled slash.
        // raw2file writes to CUSTOM_PAPER_FOLDER + name instead, and both paths resolve to the
        // same file.
        if (!fileExist(paperPath)) {
            //ローカルにファイル生成raw2file
            raw2file("td2120_57mm.bin", R.raw.td2120_57mm);
        }

        //ファイルが無ければnull返す
        if (!fileExist(paperPath)) {
            //ファイルが存在しない処理
            return null;
        }

        // customPaper is the path of the .bin file on external storage, so that file must stay in
        // place for as long as this configuration is used.
        printerInfo.customPaper = paperPath;
        // 用紙の方向設定
        printerInfo.orientation = PrinterInfo.Orientation.PORTRAIT;
        // プリントポート設定
        printerInfo.port = PrinterInfo.Port.BLUETOOTH;
        // プリント枚数設定
        printerInfo.numberOfCopies = mNumberOfCopie;
        // 用紙サイズ設定
        printerInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
        // 用紙の方向設定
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
     * テンプレートファイル化をチェックする
     *
     * @param fileName ファイル名
     * @return テンプレートファイルならtrue, 違う場合はfalse
     */
    @Override
    boolean isTemplateFile(String fileName) {
        //拡張子を取得する
        String fileExt = fileName.substring(fileName.lastIndexOf(".", fileName.length()) + 1, fileName.length());
        // Same rule as the QL-820: only a ".pdz" extension, in any case, counts as a template, and
        // a name without a dot is compared whole.
        if (fileExt.equalsIgnoreCase("pdz")) {
            return true;
        }
        return false;
    }

    /**
     * プリントを印刷
     *
     * @param printerData 印刷するデータ
     * @param deviceInfo  印刷デバイス情報
     */
    @Override
    void print(DataToPrint printerData, DeviceInfo deviceInfo) {
        //プリンターMACアドレス
        mPrinterInfo.macAddress = deviceInfo.getMacaddress();
        // Uses mPrinterInfo as it was already prepared; only the MAC address from deviceInfo is
        // filled in here, and the bond state is not checked.
        mPrinter.setPrinterInfo(mPrinterInfo);
        //ブラザープリンター印刷処理
        printProcess(printerData);
    }

    /**
     * ネットワークチェック
     *
     * @return true:存在してる false:存在してない
     */
    @Override
    public boolean checkNetwork() {
        // Returns false only when there is no Bluetooth adapter. When Bluetooth is disabled, it
        // asks the user to enable it but still returns true, and mContext must be an Activity.
        boolean returnValue = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Bluetoothが非対応の場合
            returnValue = false;

        } else {
            if (!bluetoothAdapter.isEnabled()) {
                // Bluetooth機能が無効の場合、有効にするリクエストダイアログを表示
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) mContext).startActivityForResult(intent, REQUEST_ENABLE_BT);
            }
        }

        return returnValue;
    }

    /**
     * プリンター機器名を取得する
     *
     * @return String ブラザープリンター機器名
     */
    @Override
    public String getName() {
        return modelName;
    }

    /**
     * ローカルにファイル生成
     * 　レソースrawからバイナリファイルをCUSTOM_PAPER_FOLDERに作成する。
     *
     * @param name      生成先ファイル名
     * @param sourceRaw コピー対象のリソースID
     * @throws Exception 実行時例外
     */
    void raw2file(String name, int sourceRaw) throws Exception {
        //フォルダ存在チェック
        File newdir = new File(CUSTOM_PAPER_FOLDER);
        // mkdirs also creates missing parent folders. If it fails, opening the FileOutputStream
        // below throws FileNotFoundException, which is caught.
        if (!newdir.exists()) {
            // mkdirs also creates missing parents. If it fails, the
            // FileOutputStream below throws FileNotFoundException, which is caught.
            newdir.mkdirs();
        }
        //ファイル存在チェック
        File dstFile = new File(CUSTOM_PAPER_FOLDER + name);
        // An existing file is never overwritten, so a changed raw resource does not replace a copy
        // written earlier.
        if (!dstFile.exists()) {
            InputStream input = null;
            OutputStream output = null;
            boolean copied = false;
            try {
                input = mContext.getResources().openRawResource(sourceRaw);
                output = new FileOutputStream(dstFile);
                byte[] buffer = new byte[4096];
                int n = 0;
                // Copies in 4096-byte chunks until read returns -1; only the n bytes actually read
                // are written each time.
                while (-1 != (n = input.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                input.close();
                output.close();
                // copied becomes true only after both streams have closed without error, so a
                // failed write or flush also counts as a failed copy.
                copied = true;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                // The finally block closes both streams again. Closing a stream that is already
                // closed has no effect, and any errors here are ignored.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
                if (!copied) {
                    // Deleting the partial file lets the next fileExist check fail, so the
                    // following call tries the copy again instead of keeping a truncated file.
                    dstFile.delete();
                }
            }
        }
    }
}
