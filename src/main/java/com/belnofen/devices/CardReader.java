/*
 * Drives a USB card reader. The constructor registers a receiver for the USB permission broadcast,
 * looks among attached devices for one matching vid and pid, and requests permission when it is
 * missing. A native library loaded with the class does the card work through the many native
 * methods. A few Java methods sit on top of those: Belnofen_ReadSSCard falls back from the native
 * social security read to parsing basic card info text, getBMPByWlt turns native WLT output into a
 * 102x126 Bitmap, and sendToUSB sends one class control transfer. Each instance should end with
 * unregisterUSBReceiver.
 */
package com.belnofen.devices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.belnofen.bean.BJTCardInfo;
import com.belnofen.bean.IDCardInfo;
import com.belnofen.bean.SciCardInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CardReader {
    /**
     * Static, so each new instance replaces the context returned by getAppContext.
     */
    private static Context mContext;

    /**
     * Kept per instance, unlike mContext, so unregisterUSBReceiver removes the receiver from the
     * context it was registered on, even after a newer instance has replaced mContext.
     */
    private final Context mReceiverContext;

    private static final String ACTION_USB_PERMISSION = "com.belnofen.devices.CardReaderUSB.USB_PERMISSION";

    /**
     * Also static, so each constructor call builds a new one and overwrites it.
     */
    private static PendingIntent mPendingIntent;

    UsbManager usbManager;

    UsbDevice usbDevice;

    static {
        // Runs once when the class loads; if the library cannot be loaded, class initialisation
        // fails and no CardReader can be created.
        System.loadLibrary("Belnofen");
    }

    /**
     * Compared only during construction, after field initialisers have run, so changing pid or vid
     * on an existing instance has no effect on the device scan.
     */
    public int pid = 0xE03F;

    public int vid = 0x06CE;

    public CardReader(Context context) {
        mContext = context;
        mReceiverContext = context;

        // From Android 12 a PendingIntent must declare its mutability, or creating it throws. It is
        // mutable so that the system can add the device and the grant, and explicit, as Android 14
        // requires of a mutable one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        else
            mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

        // Registered on every construction, so each instance must be paired with one
        // unregisterUSBReceiver call.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(mUsbReceiver, filter);

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        //Look for the reader among the attached devices
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        //If connected to the device, however not necessarily able to communicate
        if (!deviceList.isEmpty()) {
            // Every matching device is visited. If more than one matches, usbDevice ends as the
            // last one, and permission is requested for each match that lacks it.
            for (UsbDevice device : deviceList.values()) {
                if (device.getVendorId() == vid && device.getProductId() == pid) {
                    usbDevice = device;
                    //Check whether have USB permissions to communicate
                    if (!usbManager.hasPermission(usbDevice)) {
                        //Request permission to access the device
                        usbManager.requestPermission(usbDevice, mPendingIntent);
                    }
                }
            }
        }
    }

    /**
     * Returns null until the first CardReader has been constructed.
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Receives the answer to the permission request made in the constructor, which arrives
     * asynchronously after the constructor has returned.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Checking the action lets the receiver ignore any other broadcast delivered to it.
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // User is prompted dialog boxes, whether to grant permission to access the device to communicate
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    //User has agreed to access
                    if (device != null) {
                    }
                }
            }
        }
    };

    /**
     * Call once per instance: Android throws IllegalArgumentException when a receiver that is no
     * longer registered is unregistered.
     */
    public void unregisterUSBReceiver() {
        if (mReceiverContext != null && mUsbReceiver != null) {
            mReceiverContext.unregisterReceiver(mUsbReceiver);
        }
    }

    /**
     * Only -12 has a text; every other code comes back as its decimal string, so -3 gives "-3" and
     * 0 gives "0".
     */
    public static String getErrorMessage(long errorCode) {
        if (errorCode == -12)
            return "未建立连接";
        else
            return errorCode + "";
    }

    // 打开设备
    public native long Belnofen_Open(String name);

    // 关闭设备
    public native long Belnofen_Close();

    // 获取设备类型
    public native int Belnofen_getDeviceType();

    // 控制伴音
    public native long Belnofen_Beep(int nTimeCent);

    // 读取版本号
    public native long Belnofen_Version(byte[] resbuffer);

    // 终端序列号
    public native long Belnofen_WRSN(int flag, byte[] szSN);

    // 获取终端号
    public native long Belnofen_TERMINALNUM(int nOpt, byte[] terminalnum);

    // 读取芯片序列号
    public native long Belnofen_READCHIPSN(byte[] chipSN);

    // 设置天线工作方式
    public native long Belnofen_SwitchRF(int style);

    // 寻卡
    public native long Belnofen_ICRequest();

    // 防碰撞，获取卡片UID
    public native long Belnofen_ICAnticoll(byte[] uid);

    // 选卡
    public native long Belnofen_ICSelect(byte uidlen);

    // 设置为TYPEA
    public native long Belnofen_SetTypeA();

    // 设置为TYPEB
    public native long Belnofen_SetTypeB();

    // TYPEA上电
    public native long Belnofen_PowerOnTypeA(byte[] atrBuffer);

    // TYPEB上电
    public native long Belnofen_PowerOnTypeB(byte[] atrBuffer);

    // 发送APDU指令
    public native long Belnofen_APDU(byte[] apdu_Cmd, byte[] apdu_Res);

    // 校验密码（M1卡）
    public native long Belnofen_M1VerifyPass(byte mode, byte block, byte[] pKey);

    // 校验密码(16进制输入密码)（M1卡）
    public native long Belnofen_M1VerifyPassHEX(byte mode, byte block, byte[] pKey);

    // 读数据（M1卡）
    public native long Belnofen_M1Read(byte block, byte[] buffer);

    // 写数据（M1卡）
    public native long Belnofen_M1Write(byte block, byte[] buffer);

    // 初始化钱包（M1卡）
    public native long Belnofen_M1Initval(byte block, long sValue);

    // 钱包加值（M1卡）
    public native long Belnofen_M1Increment(byte block, long value);

    // 钱包减值（M1卡）
    public native long Belnofen_M1Decrement(byte block, long value);

    // 读取钱包（M1卡）
    public native long Belnofen_M1Readval(byte block, long[] pValue);

    // 装载密码（M1卡）
    public native long Belnofen_M1LoadKey(byte nMode, byte btSector, byte[] pKey);

    // 读取卡片号
    public native long Belnofen_ReadICUid(byte[] bySerial);

    // 验证密码（M1卡）
    public native long Belnofen_M1Verify(byte flag, byte sector);

    // 上电
    public native long Belnofen_PowerOn(byte Type, byte[] atrBuffer);

    // 冷复位
    public native long Belnofen_ColdPowerOn(byte Type, byte[] atrBuffer);

    // 热复位
    public native long Belnofen_HotPowerOn(byte Type, byte[] atrBuffer);

    // 发送APDU指令
    public native long Belnofen_PowerOn_APDU(byte channel, byte[] apdu_Cmd, byte[] apdu_Res);

    // 发送长的APDU指令
    public native long Belnofen_PowerOn_LongAPDU(byte channel, byte[] apdu_Cmd, byte[] apdu_Res);

    // 下电
    public native long Belnofen_PowerOff(byte cardslot);

    // 查询卡座状态
    public native long Belnofen_GetStatus(byte cardslot, byte[] pStatus);

    // 读取身份证照片
    public native long Belnofen_ReadBJTIDCard_Photo(byte[] picbuffer);

    // 读取身份证
    public native long Belnofen_ReadBJTIDCard(BJTCardInfo idcardinfo);

    // 读取社会保障卡（带地址），入参：模块插槽, 类型, 返回错误数据
    public native long Belnofen_ReadSSCardWithAddress(int slotPSAM, int nType, SciCardInfo sciCardInfo, byte[] errInfo);

    // 读取社会保障卡，入参：模块插槽, 类型, 返回错误数据
    public native long Belnofen_ReadSSCardPre(int slotPSAM, int nType, SciCardInfo sciCardInfo, byte[] errInfo);

    // 读取身份证，入参：模块插槽, 身份证信息
    public native long Belnofen_ReadIDCard(int nSlot, IDCardInfo idCardInfo);

    public native long Belnofen_ReadSAMID(byte[] samid);

    public native long Belnofen_ReadIDCardUid(byte[] uid);

    // 上电
    public native long Belnofen_4442_PowerOn(byte[] data);

    // 下电
    public native long Belnofen_4442_PowerOff();

    // 读数据
    public native long Belnofen_4442_Read(int address, int len, byte[] readData);

    // 写数据
    public native long Belnofen_4442_Write(int address, int len, byte[] readData);

    // 验证密码
    public native long Belnofen_4442_Verify(byte[] pin);

    // 修改密码
    public native long Belnofen_4442_Change(byte[] pin);

    // 读保护状态
    public native long Belnofen_4442_ReadProtect(int AddrBegin, int AddrEnd, byte[] ProtectData);

    // 写保护状态
    public native long Belnofen_4442_WriteProtect(int AddrBegin, int AddrEnd, byte[] ProtectData);

    // 读取剩余次数
    public native long Belnofen_4442_ReadCount(int[] nCount);

    // 发现感应卡
    public native long Belnofen_15693_Find(byte[] uid);

    // 读取卡片信息
    public native long Belnofen_15693_Info(byte[] info);

    // 读取数据
    public native long Belnofen_15693_Read(byte blocknum, byte[] blockdata);

    // 写入数据
    public native long Belnofen_15693_Write(byte blocknum, byte[] blockdata);

    public native long Belnofen_15693_WriteAFI(byte afi, byte[] uid);

    public native long Belnofen_15693_DSFID(byte dsfid, byte[] uid);

    public native long Belnofen_15693_LockDataBlock(byte blocknum, byte[] uid);

    //读取磁条卡
    public native long Belnofen_ReadMagCard(int track, int timeout, int[] dataSize, byte[] data);

    //WLT格式转BMP
    public native byte[] wltTobmp(byte[] wlt);

    //读取扫码
    //入参：超时时间，数据长度，返回数据
    public native long Belnofen_iReadScanCode(int timeout, int[] dataSize, byte[] data);

    //获取银行卡号
    public native long Belnofen_GetBankCardNo(byte[] data);

    //读取卡基础信息
    public native long Belnofen_iReadCardBas(int type, byte[] cardBas);

    //读取卡基础信息，第一步，获取HSM指令
    public native long Belnofen_iReadCardBas_HSM_Step1(int type, byte[] apdu);

    //读取卡基础信息，第二步，传入HSM返回结果
    public native long Belnofen_iReadCardBas_HSM_Step2(String apduResult, byte[] cardBas);

    //4428卡
    // 上电
    public native long Belnofen_4428_PowerOn(byte[] data);

    // 下电
    public native long Belnofen_4428_PowerOff();

    // 读数据
    public native long Belnofen_4428_Read(int address, int len, byte[] readData);

    // 写数据
    public native long Belnofen_4428_Write(int address, int len, byte[] readData);

    // 验证密码
    public native long Belnofen_4428_Verify(byte[] pin);

    // 修改密码
    public native long Belnofen_4428_Change(byte[] pin);

    // 读取剩余次数
    public native long Belnofen_4428_ReadCount(int[] nCount);

    /**
     * 读取社会保障卡，失败时改用卡基础信息（Type=3）解析
     */
    public long Belnofen_ReadSSCard(int nSlot, int nType, SciCardInfo sciCardInfo, byte[] errInfo) {

        // A result of 0 from the native read returns at once and keeps whatever that call put in
        // sciCardInfo.
        long lRet = Belnofen_ReadSSCardPre(nSlot, nType, sciCardInfo, errInfo);

        if (lRet == 0){
            return lRet;
        }
        // On any non-zero result, basic card info of type 3 is read into a 1024-byte buffer. A
        // failure there is returned as is and replaces the first error code.
        byte[] bRecInfo_BJ = new byte[1024];
        lRet = Belnofen_iReadCardBas(3, bRecInfo_BJ);
        if (lRet != 0){
            return lRet;
        }
        String data = null;
        try {
            data = new String(bRecInfo_BJ,"GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Because the whole buffer is decoded, data is empty only when it stayed null after the
        // decode threw; that case returns -1.
        if (TextUtils.isEmpty(data)){
            return -1;
        }
        // Fields are split on '|' and read by fixed index: 0 city code, 1 id number, 2 card
        // number, 4 name, 6 version, 7 issue date, 8 expiry date, with 3 and 5 unused. Fewer than
        // nine entries throws ArrayIndexOutOfBoundsException. String.split also drops trailing
        // empty fields, which shortens the array.
        String[] dataList = data.split("\\|");

        sciCardInfo.fullVersion = dataList[6];
        sciCardInfo.cardNO = dataList[2];
        sciCardInfo.name = dataList[4];
        sciCardInfo.cityCode = dataList[0];
        sciCardInfo.expireDate = dataList[8];
        sciCardInfo.idNO = dataList[1];
        sciCardInfo.issueDate = dataList[7];
        // Sex and birthday come from the id number just stored, through the keys "sex" and
        // "birthday". Address, identification and atr keep whatever values they held before.
        Map<String, String> map = Utils.getBirthdayAgeSex(sciCardInfo.idNO);
        sciCardInfo.sex = map.get("sex");
        sciCardInfo.nation = "";
        sciCardInfo.birthDate = map.get("birthday");
        // lRet is 0 here, the status of the successful basic info read.
        return lRet;
    }

    /**
     * Passes its arguments straight to the native scan read and returns its status.
     */
    public long Belnofen_ReadScannerInfo(int timeout, int[] dataSize, byte[] data) {
        return Belnofen_iReadScanCode(timeout, dataSize, data);
    }

    public long Belnofen_GetScannerMode(byte[] mode) {
        return -1;
    }

    public long Belnofen_SetScannerMode(byte mode) {
        return -1;
    }

    /**
     * 每3个byte数据，第1个byte是红色(R),第2个byte是绿色（G）,第3个byte是蓝色(B)
     * 如果出现最后剩余的数据，不足3个说明数据可能不符合规范，最后一个像素用黑色代替
     */
    private int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 理论上data的长度应该是3的倍数，长度除以3应该得到像素个数
        // 但如果数据有问题，不是3的倍数，最后会剩下2个或1个byte数据
        // 这里把不足3的倍数的byte数据，当做一个像素处理
        int pixelSize = size / 3;
        // Example: 7 bytes give 7 / 3 = 2 full pixels plus 1, so 3 pixels. Bytes 0 to 5 fill the
        // first two, the seventh byte is never read, and the last pixel is black.
        if (size % 3 != 0) {
            pixelSize += 1;
        }
        int color[] = new int[pixelSize];
        int R, G, B;
        if (size % 3 == 0) {
            for (int i = 0; i < color.length; i++) {
                // Shifting promotes the signed byte with sign extension, so the mask is needed:
                // byte 0x80 is -128, shifted it is 0xFF800000, masked 0x00800000. OR-ing
                // 0xFF000000 then makes each pixel fully opaque.
                R = (data[i * 3] << 16) & 0x00FF0000;
                G = (data[i * 3 + 1] << 8) & 0x0000FF00;
                B = data[i * 3 + 2] & 0x000000FF;
                color[i] = 0xFF000000 | R | G | B;
            }
        } else {
            for (int i = 0; i < color.length - 1; i++) {
                R = (data[i * 3] << 16) & 0x00FF0000;
                G = (data[i * 3 + 1] << 8) & 0x0000FF00;
                B = data[i * 3 + 2] & 0x000000FF;
                color[i] = 0xFF000000 | R | G | B;
            }
            // 最后1个色彩用黑色代替
            color[color.length - 1] = 0xFF000000;
        }
        return color;
    }

    /**
     * 将WLT照片数据解码为102x126的位图
     */
    public Bitmap getBMPByWlt(byte[] Wlt) {
        // A null from the native conversion returns null. Otherwise the buffer must hold at least
        // 102 * 126 * 3 = 38556 bytes, or the swaps below throw ArrayIndexOutOfBoundsException.
        byte buffer[] = wltTobmp(Wlt);
        if (buffer == null) {
            return null;
        }

        // 19278 is half of 38556 and 38555 is the last index, so this loop reverses the whole
        // buffer end to end.
        for (int i = 0; i < 19278; i++) { // 整体反转字节顺序
            byte big = buffer[i];
            buffer[i] = buffer[38555 - i];
            buffer[38555 - i] = big;
        }

        // A row is 102 * 3 = 306 bytes, so 153 is half a row and 305 is its last offset. Reversing
        // every row after the full reversal leaves each row's bytes in their first order and only
        // reverses the order of the 126 rows: byte r*306 + c ends at (125 - r)*306 + c.
        for (int j = 0; j < 126; j++) { // 逐行反转字节顺序
            for (int i = 0; i < 153; i++) {

                // R and B here are simply the two bytes being swapped, not colour channels.
                byte R = buffer[i + j * 102 * 3];
                byte B = buffer[305 - i + j * 102 * 3];

                buffer[i + j * 102 * 3] = B;
                buffer[305 - i + j * 102 * 3] = R;
            }
        }

        int w = 102;
        int h = 126;

        // Pixels are taken three bytes at a time, row by row from the top left, matching the
        // width-102 stride that createBitmap reads.
        int[] pixels = convertByteToColor(buffer);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sends cmdSize bytes of cmd in one control transfer on a connection the caller has already
     * opened. The 1000 ms timeout is passed through, and the result of controlTransfer is returned
     * unchanged: the number of bytes sent, or a negative value on failure.
     */
    public int sendToUSB(int cmdSize, byte[] cmd, UsbDeviceConnection usbDeviceConnection) {
        final int RQSID = 0x09;
        final int REPORT_VALUE = 0x20;

        // 类请求，主机到设备，接收者为接口
        int request_type = 0x21;

        // With an interface recipient, index 0x00 addresses interface number 0.
        int index = 0x00;
        return usbDeviceConnection.controlTransfer(request_type, RQSID, REPORT_VALUE, index, cmd, cmdSize, 1000);
    }

}
