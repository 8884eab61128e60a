/*
 * Prints to a Brother QL-820 over Bluetooth, after first making sure the device at the given MAC
 * address is bonded. print looks up the device. If it is not bonded, print registers a receiver
 * for pairing-request and bond-state broadcasts and calls createBond. The retry counter starts at
 * 3 and is only ever decremented or set to zero; the receiver, the timeout and stopPrint all share
 * it. A pairing request starts a 15-second timer, and either that timer or a BOND_BONDED broadcast
 * leads to onBoundActionFiniched. If the device is bonded, that method builds the printer
 * settings, unregisters the receiver and hands the data to printProcess.
 */
package com.seltaren.eezyprinter.brother;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brother.ptouch.sdk.PrinterInfo;
import com.seltaren.eezyprinter.AbstractPrinterHandle;
import com.seltaren.eezyprinter.DataToPrint;
import com.seltaren.eezyprinter.R;
import com.seltaren.eezyprinter.epson.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * QL-820 class
 * ペアリング(Pairing)からバインド(Bound)に至るまで連携処理を行う
 */

public class BrotherQL820BlueToothService extends AbstractBrotherService{

    /**
     * Bluetoothへのアクセス要求
     */
    public static int REQUEST_ENABLE_BT = 101;

    /**
     * タイムアウト値：ペアリング時のタイムアウト値(ミリ秒)
     * 「15000」＝１５秒
     */
    private final static int timeOutPaired = 15000;
    /**
     * ブロードキャストレシーバー
     */
    private BroadcastReceiver mReceiver;
    /**
     * タイマー処理
     */
    protected TimerTask task;
    /**
     * タイムアウトを管理するタイマー処理
     */
    protected Timer timer;

    /**
     * プリンター名
     */
    String modelName = "ql-820";
    /**
     * Bluetoothデバイス
     */
    protected BluetoothDevice mmDevice = null;

    /**
     * ペアリングの可能最大数
     */
    int numberTentativetoApaired = 3;
    /**
     * Bluetoothアダプタ
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * コンストラクタ
     * @param context
     */
    public BrotherQL820BlueToothService(Context context) {
        super(context);
        // getDefaultAdapter returns null on hardware without Bluetooth; checkNetwork tests for
        // that case separately.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPrinter.setBluetooth (mBluetoothAdapter);
    }

    /**
     * プリンター情報を設定する(Preferences)
     * @return プリンター情報
     * @throws Exception 実行時例外
     */
    @Override
    PrinterInfo getPreferencesPrinterInfo() throws Exception {
        // Builds a fresh QL_820NWB configuration on every call: Bluetooth port, custom paper size,
        // middle vertical alignment, and an auto-cut at the end with no half cut; the copy count
        // comes from mNumberOfCopie.
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.printerModel = PrinterInfo.Model.QL_820NWB;
        printerInfo.orientation = PrinterInfo.Orientation.PORTRAIT;
        printerInfo.port = PrinterInfo.Port.BLUETOOTH;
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
     * テンプレートファイル化をチェックする
     * @param fileName ファイル名
     * @return テンプレートファイルならtrue, 違う場合はfalse
     */
    @Override
    boolean isTemplateFile(String fileName) {
        //拡張子を取得する
        String fileExt = fileName.substring(fileName.lastIndexOf(".", fileName.length()) + 1, fileName.length());
        // The extension is everything after the last dot, compared without regard to case. For
        // example, "label.PDZ" gives "PDZ", which returns true. A name with no dot gives
        // lastIndexOf -1, so substring starts at 0 and the whole name is compared.
        if (fileExt.equalsIgnoreCase("pdz")) {
            return true;
        }
        return false;
    }

    /**
     * プリントを印刷
     * @param printerData 印刷するデータ
     * @param deviceInfo 印刷デバイス情報
     */
    @Override
    void print(final DataToPrint printerData, DeviceInfo deviceInfo) {
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed MAC address; the
            // catch below turns that into a writeError message.
            mmDevice =
                    mBluetoothAdapter.getRemoteDevice(deviceInfo.getMacaddress());
            // A device not yet bonded, including one still in BOND_BONDING, goes through pairing
            // here. A device already bonded goes straight to onBoundActionFiniched, which
            // re-checks the bond state itself.
            if (mmDevice != null && mmDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                // ペアリング未の為、ペアリング処理を行い、タイムアウト値をセット
                // 成功：onReceive()が呼ばれる
                // 失敗：指定時間経過後タイムアウト処理が呼ばれる
                mReceiver = new BroadcastReceiver() {
                    // The receiver captures printerData, so a later bond or timeout still prints
                    // the data passed to this call; mReceiver holds it until unregisterReceiver
                    // clears it.
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // レシーバ
                        String action = intent.getAction();
                        // ペアリング要求されたイベント
                        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                            // timerセット
                            launchTimeOutPaired(printerData);
                        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                            // ペアリング状態変更イベント
                            BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Bond-state broadcasts arrive for every device on the phone, so
                            // events for any address other than the target's are dropped.
                            if (changed == null || mmDevice == null || !changed.getAddress().equals(mmDevice.getAddress())) {
                                return;
                            }
                            mmDevice = changed;
                            if (mmDevice != null && mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                //接続済み
                                synchronized (BrotherQL820BlueToothService.this) {
                                    // The timer task locks the same monitor and checks mReceiver
                                    // != null. Once either path has reached unregisterReceiver,
                                    // which sets mReceiver to null, the other path skips printing,
                                    // so the data is not sent twice.
                                    if (mReceiver == this) {
                                        onBoundActionFiniched(printerData);
                                    }
                                }
                            }
                            // BOND_NONE=未ペアリング。ペアリング失敗時に呼ばれる。
                            if (mmDevice != null && mmDevice.getBondState() == BluetoothDevice.BOND_NONE) {// 未bond
                                // A BOND_NONE event means the attempt failed, so the pending
                                // timeout is cancelled before retrying. With the counter at 3, the
                                // createBond in print leaves 2, two failures retry down to 0, and
                                // the third failure reports APAIRED_NUMBER.
                                stopTimer();
                                // 繰り返し回数(numberTentativetoApaired)に達していなければ、再度ペアリングをtryする
                                if (numberTentativetoApaired > 0) {
                                    mmDevice.createBond();
                                    numberTentativetoApaired--;
                                } else {
                                    String dbgMessage = mContext.getString(R.string.APAIRED_NUMBER);
                                    writeError(dbgMessage);
                                }
                            }

                        }
                    }
                };
                // ReceiverFilter
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // The two ACL actions are delivered, but neither branch of onReceive handles them,
                // so they have no effect.
                filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
                filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

                // The receiver is registered before createBond so that the bond-state changes it
                // triggers are not missed.
                mContext.registerReceiver(mReceiver, filter);
                // ペアリング処理を実行する
                if (numberTentativetoApaired > 0) {
                    mmDevice.createBond();
                    numberTentativetoApaired--;
                }
            }   else {
                // The device is already bonded, so printing starts directly in the caller's
                // thread, with no receiver or timer.
                onBoundActionFiniched(printerData);
            }

        } catch (Exception e) {

            String dbgMessage = e.getMessage();
            writeError(dbgMessage);

        }
    }

    /**
     * ネットワークチェック
     * @return true:存在してる false:存在してない
     */
    @Override
    public boolean checkNetwork() {
        // Returns false only when the device has no Bluetooth. When Bluetooth is off, it still
        // returns true after asking the user to enable it, and the answer comes back to the
        // Activity under REQUEST_ENABLE_BT. mContext must be an Activity for this cast.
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
     * @return プリンター機器名
     */
    @Override
    public String getName() {
        return modelName;
    }

    /**
     * BlueToothペリング受信をアンロードする
     */
    public void unregisterReceiver() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // Setting mReceiver to null makes repeated calls do nothing and is the signal that the
        // receiver and timer checks use to stop a second print.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * timeup時の処理
     */
    private void launchTimeOutPaired(final DataToPrint printerData) {

        // Each pairing request creates a new Timer and task and overwrites the fields, so
        // stopTimer cancels only the most recent pair.
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread after 15000 ms, and still prints only while the
                // receiver is registered.
                synchronized (BrotherQL820BlueToothService.this) {
                    if (mReceiver != null) {
                        onBoundActionFiniched(printerData);
                    }
                }
            }
        };
        // タイマースケジュールセット
        timer.schedule(task, timeOutPaired);

    }

    /**
     * ペアリングが完了したら呼ばれる処理
     * 正常にペアリングを行った時
     */
    private void onBoundActionFiniched(DataToPrint printerData) {
        // タイマーの停止
        stopTimer();
        // ボンド状態をチェック
        if (mmDevice != null && mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            //ボンド時
            if(printerData != null){
                try {
                    // If building the settings throws, only the stack trace is printed and
                    // mPrinterInfo keeps whatever value it held before.
                    mPrinterInfo = getPreferencesPrinterInfo();
                }catch (Exception e){
                    e.printStackTrace();
                }

                mPrinterInfo.macAddress = mmDevice.getAddress();
                mPrinter.setPrinterInfo (mPrinterInfo);

                sendMessageToUI(AbstractPrinterHandle.SEARCH_TIMES);
                String message = mContext.getString(R.string.printer_print_start);
                sendMessageToUIWithObject(AbstractPrinterHandle.MSG_DATA_SEND_START, message);

                // The receiver is unregistered before printing so that later bond broadcasts
                // cannot start the same job again.
                unregisterReceiver();

                printProcess(printerData);
            } else {
                // With no data, stopPrint zeroes the retries and clears the timer and receiver,
                // ending the pairing flow.
                stopPrint();
                String dbgMessage = mContext.getString(R.string.printer_print_no_data);
                sendMessageToUIWithObject(AbstractPrinterHandle.NO_DATA_TO_PRINT, dbgMessage);
            }
        } else{
            // Reached when the timeout fires before bonding finishes. The receiver stays
            // registered, so a later BOND_BONDED broadcast can still print, and one more
            // createBond is tried while attempts remain.
            sendMessageToUI(AbstractPrinterHandle.SEARCH_TIMES);
            String dbgMessage = mContext.getString(R.string.APAIRED);
            sendMessageToUIWithObject(AbstractPrinterHandle.MSG_DATA_SEND_START, dbgMessage);
            // 自動ペアリング未処理完了
            if (numberTentativetoApaired > 0) {
                // 再度ペアリングを試みる
                mmDevice.createBond();
                numberTentativetoApaired--;
            }
        }
    }

    /**
     * プリント処理を開始する
     * @param printerData プリント情報
     * @param deviceInfo デバイス情報
     */
    @Override
    public void startPrint(final DataToPrint printerData, DeviceInfo deviceInfo) {
        // タイマーの停止
        stopTimer();
        // Clears any timer and receiver left over from an earlier pairing, so a new job does not
        // share them.
        unregisterReceiver();

        if(printerData != null){
            //印刷処理を開始
            //印刷別スレッドで動作
            PrinterWithMultiple printerWithMultiple = new PrinterWithMultiple(printerData, deviceInfo );
            printerWithMultiple.start();
        } else {
            String dbgMessage = mContext.getString(R.string.printer_print_no_data);
            sendMessageToUIWithObject(AbstractPrinterHandle.NO_DATA_TO_PRINT, dbgMessage);
        }
    }

    /**
     * プリント処理を中止する
     */
    @Override
    public void stopPrint() {
        //自動ペアリング回数をゼロにする
        numberTentativetoApaired = 0;
        // The counter is zeroed first so that a BOND_NONE event or timeout arriving during
        // teardown cannot call createBond again.
        super.stopPrint();
        //タイマーの停止
        stopTimer();
        unregisterReceiver();
    }

    /**
     * タイマー処理を停止する
     */
    private void stopTimer() {
        if (timer != null) {
            // task is always set together with timer, so it is non-null here. The fields are not
            // cleared afterwards, but cancelling an already-cancelled Timer or TimerTask has no
            // effect.
            timer.cancel();
            task.cancel();
        }
    }
}
