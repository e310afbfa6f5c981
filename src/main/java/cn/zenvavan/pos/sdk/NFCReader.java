package cn.zenvavan.pos.sdk;

/**
 * NFC非接触读写器接口，用于读写NFC卡并进行数据处理。
 *
 */
public interface NFCReader {
    /**
     * Blocks must be key-authenticated before readData or writeData. readData returns null when
     * access is denied or the read fails.
     */
    @Deprecated
    interface NFCCard {
        /**
         * 读取卡片的number，不同的应用卡片可能会有不同的唯一标示
         */
        public int getCardType();

        /**
         * 读取某一区块的内容，读取之前一定要先进行了认证，否则会出错
         *
         * @param blockIndex 块的编号
         * @return null:表示无权限或失败
         */
        public byte[] readData(int blockIndex);

        /**
         * 向某一区块写数据，不能写密钥区，写之前必须先进行密钥认证
         *
         * @param blockIndex 块的编号
         * @param data       密钥数据的全部数据为16字节
         */
        public void writeData(int blockIndex, byte[] data);
    }

    /**
     * Called by sniffing once a card is found.
     */
    @Deprecated
    public interface OnSniffingListener {
        void onCardConnected(NFCCard card);
    }

    /**
     * M1卡，无容量限制，只有一个密码段（密码A可读，密码B可读可写）
     */
    @Deprecated
    public final static int TYPE_M1 = 1;

    /**
     * 开始寻卡，直到获取到一张卡，返回卡的大小，如MIFARE 1K,MIFARE 4K等
     */
    @Deprecated
    public void sniffing(OnSniffingListener listener);
}
