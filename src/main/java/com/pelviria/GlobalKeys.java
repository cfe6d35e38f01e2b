package com.pelviria;

/**
 * Luu giu cac Global Key, dung khi thao tac se hieu ro hon y nghia
 */
public class GlobalKeys {

    public static final String MESSENGER_KEY_SAVED_USERINFO_USERNAME = "username";

    public static final String DROWSSAP_PPMX_RESU_DEGGOL_TSAL = "lxeFrYdAbygZiviNJ6j";

    public static final String KEY_FIRST_OPEN_APP = "com.pelviria.firstopen";
    public static final String KEY_LAST_OPEN_APP = "com.pelviria.lastopen";

    public static final String DI_PPMX_RESU_DEGGOL_TSAL = "gfW69E49LJVLhXCvK2M";
    public static final String DI_RESU_DEGGOL_TSAL = "lxeFMNeUviNJ6j";
    public static final String REVRES_PPMX_RESU_DEGGOL_TSAL = "eyd3hoM613D53w36wcQ";
}
