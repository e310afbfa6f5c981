package cn.zenvavan.pos.sdk.connect;
import android.os.SystemClock;
import android.util.Log;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 打印机设备操作类
 */
public class ConnDevice extends Thread {

    /**
     * 当前占用设备的操作类型，0 表示空闲
     */
    public static int isconntent = 0;
    private DeviceCom deviceCom;
    private boolean isConnecion = false;
    private byte[] jieshou = new byte[5000];
    /**
     * 处理返回TLV数据
     */
    private GetTLV getTLV = new GetTLV();
    /**
     * 处理TLV数据
     */
    private List<TlvTag> tlv = new ArrayList<TlvTag>();

    /**
     * Builds one framed request with the printable data, sends it and waits for a single reply.
     * Returns the integer value of tag BF15 from the reply, or 1 when no reply arrives.
     */
    @SuppressWarnings("static-access")
    public int printText(int DataType, byte[] Data) throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            // The static isconntent field is shared by every instance. Each call polls every 200
            // ms until it reads 0. It then marks the device busy with its own operation type: 3
            // for printing, 1 for input and card reads.
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            isconntent = 3;
            // Inner TLV: two tag bytes, two length bytes, then Data. Types 1 and 3 send the same
            // tag. Any other type leaves both tag bytes zero.
            byte[] ByData = new byte[Data.length + 4]; // 数据打印类型和数据长度 T2
            switch (DataType) {
                case 0:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x12;

                    break;
                case 1:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x1A;

                    break;
                case 2:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x16;

                    break;
                case 3:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x1A;

                    break;
                default:
                    break;

            }
            if (Data != null) {
                if (Data.length <= 255 && Data.length > 0) {
                    ByData[2] = 0x00;
                    ByData[3] = (byte) Data.length;
                } else {
                    // Big-endian two-byte length. For example, 300 bytes gives 0x01 0x2C. Lengths
                    // up to 255 give the same bytes through the branch above.
                    ByData[2] = (byte) ((Data.length / 256) & 0xFF);
                    ByData[3] = (byte) (Data.length & 0xFF);

                }
                for (int i = 0; i < Data.length; i++) {
                    ByData[i + 4] = Data[i];
                }
            }

            // 协议数据
            int BodyLength = 6 + 4; // Type+长度 T1+L1
            if (Data != null) {
                BodyLength = BodyLength + Data.length + 4; // 数据打印类型+数据长度
                // T2+L2+Data
            }
            // DataLength counts from index 5 up to the ETX: two length bytes, the five header
            // bytes at 7..11, two body length bytes and the body. Lengths is then the index of the
            // ETX, because indexes 0..4 come before the counted part. For 10 data bytes:
            // BodyLength 24, DataLength 33, ETX at 38, and a sent frame of 40 bytes with the check
            // byte.
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+T2+L2+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            // The one extra slot holds the ETX at index Lengths.
            byte[] bytss = new byte[Lengths + 1];

            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            // Frame length field in big-endian order. The value 33 from the example goes out as
            // 0x00 0x21.
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            } else {
                bytss[3] = (byte) ((int) (DataLength / 256));
                bytss[4] = (byte) (DataLength);
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) BodyLength;
            } else {
                // Same big-endian split as the frame length. For 300 data bytes, BodyLength 314
                // goes out as 0x01 0x3A.
                bytss[12] = (byte) (BodyLength / 256);
                bytss[13] = (byte) (BodyLength);
            }
            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            bianhao[4] = 0x16;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            // The inner TLV ends exactly at Lengths - 1, so the three copies fill indexes 14 up to
            // the ETX with no gap.
            System.arraycopy(ByData, 0, bytss, 14 + leixing.length
                            + bianhao.length, ByData.length);

            bytss[Lengths] = 0x03;// 包尾ETX
            // Copied into an array one byte longer so the check byte can follow the ETX. LRC is
            // computed over the whole frame, including the ETX.
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            if (jieshou == null) {
                // The device is released before returning so that waiting callers can proceed.
                isconntent = 0;
                Log.e("上行返回", "jieshou == null");
                return 1;
            }
            Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
            if (c > 0) {
                if (jieshou != null) {
                    // Released as soon as a reply is in hand, before the TLV parse.
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    // Tags are checked in the order the reply lists them. The first BF15 found
                    // decides the result.
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        for (int i = 0; i < tag.length; i++) {
                            if (tag[i] == (byte) 0xBF && tag[i + 1] == (byte) 0x15) {
                                int r = CHexConver.byteToInt2(t.getValue());
                                Log.e("进来了", "打印机状态：" + r);
                                return r;
                            }
                        }
                    }
                }
            }
        }
        return DataType;
    }

    /**
     * Asks the device for keyed input with a prompt, a length range and a display mask. Returns
     * the hex string of the value in tag BF11. Returns null on a non-zero status or when no usable
     * reply arrives.
     */
    public String inputText(int Timeout, byte[] Tip, int MinLen, int MaxLen,
                            int Biaoshi) throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            isconntent = 1;
            // 协议数据
            int BodyLength = 6 + 4 + 3 * 5; // 包体（包头+包体体）
            // Type+长度+数据长度和类型+输入框最小长度+输入框最大长度+掩码显示类型
            // T1+L1+V1+V2+V3+V4+V5+V6
            if (Timeout != 0) {
                // Counted only when Timeout is non-zero, matching the block built below.
                BodyLength = BodyLength + 5; // T2+L2+V1
            }
            if (Tip != null) {
                BodyLength = BodyLength + Tip.length + 4; // 提示+提示长度
                // T3+L3+V2
            }
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+(T2*5)+(L2*6)+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            byte[] bytss = new byte[Lengths + 1];

            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) (BodyLength);
            }
            byte[] ByTimeout = null;
            if (Timeout != 0) {

                // 超时时间
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x00;
                ByTimeout[1] = 0x04;
                // Values 1 to 255 go out as they are. Anything else, negative or larger, is sent
                // as 0xFF.
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x00;
                    ByTimeout[3] = 0x01;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) (Timeout);
                } else {
                    ByTimeout[4] = (byte) 0xFF;
                }
            }

            byte[] ByTip = null;
            if (Tip != null) {
                // 提示信息
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05; // 提示信息Type
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x00;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }

            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            // The last byte of this block differs per operation: 0x16 for printing, 0x17 here,
            // 0x20 for card reads.
            bianhao[4] = 0x17;

            byte[] ByBiaoShi = new byte[5];
            // 掩码显示类型
            switch (Biaoshi) {
                case 0:
                    ByBiaoShi[0] = (byte) 0xBF; // 显示类型Type
                    ByBiaoShi[1] = 0x1D;
                    ByBiaoShi[2] = 0x00; // 显示类型L
                    ByBiaoShi[3] = 0x01;
                    ByBiaoShi[4] = 0x00; // 全部显示

                    break;
                case 1:
                    ByBiaoShi[0] = (byte) 0xBF; // 显示类型Type
                    ByBiaoShi[1] = 0x1D;
                    ByBiaoShi[2] = 0x00; // 显示类型L
                    ByBiaoShi[3] = 0x01;
                    ByBiaoShi[4] = 0x31; // 全部隐藏

                    break;
                case 2:
                    ByBiaoShi[0] = (byte) 0xBF; // 显示类型Type
                    ByBiaoShi[1] = 0x1D;
                    ByBiaoShi[2] = 0x00; // 显示类型L
                    ByBiaoShi[3] = 0x01;
                    ByBiaoShi[4] = 0x32; // 显示前6后4

                    break;
                default:
                    break;

            }

            byte[] Bymin = new byte[5];
            Bymin[0] = (byte) 0xBF;
            Bymin[1] = 0x1E;
            Bymin[2] = 0x0;
            Bymin[3] = 0x1;
            // Only the low eight bits are sent, so 300 goes out as 44. MinLen and MaxLen have to
            // stay within 0..255 to arrive unchanged.
            Bymin[4] = (byte) MinLen; // 数据长度的最小值

            byte[] Bymax = new byte[5];
            Bymax[0] = (byte) 0xBF;
            Bymax[1] = 0x1F;
            Bymax[2] = 0x00;
            Bymax[3] = 0x01;
            Bymax[4] = (byte) MaxLen; // 数据长度的最大值
            // Blocks are laid out in a fixed order: leixing, bianhao, timeout, prompt, minimum,
            // maximum, mask. In the example the mask ends at index 57, just before the ETX at 58.
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            System.arraycopy(ByTimeout, 0, bytss, 14 + leixing.length
                            + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length, ByTip.length);
            System.arraycopy(Bymin, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length + ByTip.length,
                    Bymin.length);
            System.arraycopy(Bymax, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length + ByTip.length
                            + Bymin.length, Bymax.length);
            System.arraycopy(ByBiaoShi, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length + ByTip.length
                            + Bymin.length + Bymax.length, ByBiaoShi.length);
            bytss[Lengths] = 0x03; // 包尾ETX
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
            if (c > 0) {
                if (jieshou != null) {
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        // Tag 0002 carries the status; any value other than 00 ends the call with
                        // null. Tags are read in order, so a BF11 listed before the status tag is
                        // returned without the status being checked.
                        if (tag[0] == 0x00 && tag[1] == 0x02) {
                            String sss = CHexConver.byte2HexStr(t.getValue());
                            if (!sss.equals("00")) {
                                return null;
                            }

                        } else if (tag[0] == (byte) 0xBF
                                && tag[1] == (byte) 0x11) {
                            // The entered data is returned as the hex string of the raw value
                            // bytes.
                            String ssll = CHexConver.byte2HexStr(t.getValue());
                            return ssll;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads a card number. PosSaveType picks the value of tag BF1D: 0 sends 0x00, 1 sends 0x31, 2
     * sends 0x32. Any other value sends five zero bytes. Returns the hex string from tag BF14, or
     * null on a non-zero status.
     */
    public String getCardNumber(int Timeout, byte[] Tip, int PosSaveType)
            throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            isconntent = 1;
            // 协议数据
            int BodyLength = 6 + 4 + 5; // 包体（包头+包体体） Type+数据长度+数据存取类型
            // T1+L1+V1
            if (Timeout != 0) {
                BodyLength = BodyLength + 5; // T2+L2+V1
            }

            if (Tip != null) {
                BodyLength = BodyLength + Tip.length + 4;
            }
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+T2+L2+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            byte[] bytss = new byte[Lengths + 1];
            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) (BodyLength);
            }
            byte[] ByTimeout = null;
            if (Timeout != 0) {

                // 超时时间
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x00;
                ByTimeout[1] = 0x04;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x00;
                    ByTimeout[3] = 0x01;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) (Timeout);
                } else {
                    ByTimeout[4] = (byte) 0xFF;
                }
            }

            byte[] ByTip = null;
            if (Tip != null) {
                // 提示信息
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05; // 提示信息Type
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x00;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }

            byte[] ByPosSaveType = new byte[5];
            // 是否保存密钥
            switch (PosSaveType) {
                case 0:
                    ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
                    ByPosSaveType[1] = 0x1D;
                    ByPosSaveType[2] = 0x00; // 密钥保存类型L
                    ByPosSaveType[3] = 0x01;
                    ByPosSaveType[4] = 0x00; // 不保存

                    break;
                case 1:
                    ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
                    ByPosSaveType[1] = 0x1D;
                    ByPosSaveType[2] = 0x00; // 密钥保存类型L
                    ByPosSaveType[3] = 0x01;
                    ByPosSaveType[4] = 0x31; // 前6后4

                    break;
                case 2:
                    ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
                    ByPosSaveType[1] = 0x1D;
                    ByPosSaveType[2] = 0x00; // 密钥保存类型L
                    ByPosSaveType[3] = 0x01;
                    ByPosSaveType[4] = 0x32; // 全卡号

                    break;
                default:
                    break;

            }

            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            bianhao[4] = 0x20;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            System.arraycopy(ByTimeout, 0, bytss, 14 + leixing.length
                            + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length, ByTip.length);
            // The save-type TLV is last and ends at Lengths - 1. In the example it covers 41..45
            // before the ETX at 46.
            System.arraycopy(ByPosSaveType, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length + ByTip.length,
                    ByPosSaveType.length);
            bytss[Lengths] = 0x03;// 包尾ETX
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
            if (c > 0) {
                if (jieshou != null) {
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        // The first BF14 tag in reply order gives the card number. A status tag
                        // with a non-zero value listed earlier makes the call return null instead.
                        for (int i = 0; i < tag.length; i++) {
                            if (tag[i] == (byte) 0xBF && tag[i + 1] == (byte) 0x14) {
                                return CHexConver.byte2HexStr(t.getValue());

                            } else if (tag[0] == 0x00 && tag[1] == 0x02) {
                                String sss = CHexConver
                                        .byte2HexStr(t.getValue());
                                if (!sss.equals("00")) {
                                    return null;
                                }

                            }

                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same request as the three-argument form with PosSaveType 2, so the BF1D value is always
     * 0x32.
     */
    public String getCardNumber(int Timeout, byte[] Tip) throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            isconntent = 1;
            // 协议数据
            int BodyLength = 6 + 4 + 5; // 包体（包头+包体体） Type+数据长度+数据存取类型
            // T1+L1+V1
            if (Timeout != 0) {
                BodyLength = BodyLength + 5; // T2+L2+V1
            }

            if (Tip != null) {
                BodyLength = BodyLength + Tip.length + 4;
            }
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+T2+L2+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            byte[] bytss = new byte[Lengths + 1];
            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) (BodyLength);
            }
            byte[] ByTimeout = null;
            if (Timeout != 0) {

                // 超时时间
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x00;
                ByTimeout[1] = 0x04;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x00;
                    ByTimeout[3] = 0x01;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) (Timeout);
                } else {
                    ByTimeout[4] = (byte) 0xFF;
                }
            }

            byte[] ByTip = null;
            if (Tip != null) {
                // 提示信息
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05; // 提示信息Type
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x00;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }

            byte[] ByPosSaveType = new byte[5];
            // 是否保存密钥
            ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
            ByPosSaveType[1] = 0x1D;
            ByPosSaveType[2] = 0x00; // 密钥保存类型L
            ByPosSaveType[3] = 0x01;
            ByPosSaveType[4] = 0x32; // 全卡号
            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            bianhao[4] = 0x20;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            System.arraycopy(ByTimeout, 0, bytss, 14 + leixing.length
                            + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length, ByTip.length);
            System.arraycopy(ByPosSaveType, 0, bytss, 14 + leixing.length
                            + bianhao.length + ByTimeout.length + ByTip.length,
                    ByPosSaveType.length);
            bytss[Lengths] = 0x03;// 包尾ETX
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
            if (c > 0) {
                if (jieshou != null) {
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        for (int i = 0; i < tag.length; i++) {
                            if (tag[i] == (byte) 0xBF && tag[i + 1] == (byte) 0x14) {
                                return CHexConver.byte2HexStr(t.getValue());

                            } else if (tag[0] == 0x00 && tag[1] == 0x02) {
                                String sss = CHexConver
                                        .byte2HexStr(t.getValue());
                                if (!sss.equals("00")) {
                                    return null;
                                }

                            }

                        }
                    }
                }
            }
        }
        return null;
    }
}
