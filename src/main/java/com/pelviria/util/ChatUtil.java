/*
 * Stores XMPP id, password and server through PreferencesUtil under fixed keys, and converts
 * between user ids and full JIDs on the XMPP_SERVICE domain.
 */
package com.pelviria.util;

public class ChatUtil {
	public static final String XMPP_SERVICE = "chat-host.example";
	public static final int XMPP_PORT = 5222;

	public static final String XMPP_RESOURCE = "pelviria";

	private static final String KEY_GD_XMPP_ID = "gfW69E49LJVLhXCvK2M";
	private static final String KEY_GD_XMPP_PWD = "lxeFrYdAbygZiviNJ6j";
	private static final String KEY_GD_XMPP_SERVER = "eyd3hoM613D53w36wcQ";

	public static String getXmppId() {
		return PreferencesUtil.getData(KEY_GD_XMPP_ID);
	}
	public static void saveXmppId(String id) {
		PreferencesUtil.setData(KEY_GD_XMPP_ID, id);
	}

	public static String getXmppPassword() {
		return PreferencesUtil.getData(KEY_GD_XMPP_PWD);
	}

	public static void saveXmppPassword(String password) {
		PreferencesUtil.setData(KEY_GD_XMPP_PWD, password);
	}
	public static String getXmppServer() {
		return PreferencesUtil.getData(KEY_GD_XMPP_SERVER);
	}

	public static void saveXmppServer(String server) {
		PreferencesUtil.setData(KEY_GD_XMPP_SERVER, server);
	}

	/**
	 * Each of | ? * < " : > + [ ] / ' becomes "_", while "@" is kept; for example "bob:1/x"
	 * becomes "bob_1_x".
	 */
	public static String removeSpecialCharacters(String str) {
		// Replace special characters with underscores
		return str.replaceAll("[|?*<\":>+\\[\\]/']", "_");
	}

	public static String makeFullJidFromId(String uniqueId) {
		if (!StringUtil.isNullOrEmpty(uniqueId)) {
			uniqueId = removeSpecialCharacters(uniqueId);
			if (uniqueId.toLowerCase().contains("@" + XMPP_SERVICE)) {
				uniqueId = parseBareAddress(uniqueId);
			} else {
				uniqueId = uniqueId + "@" + XMPP_SERVICE;
			}
		}
		return uniqueId;
	}

	public static String getUniqueIdFromJid(String jid) {
		String id;
		if (StringUtil.isNullOrEmpty(jid)) {
			id = null;
		} else {
			id = removeSpecialCharacters(jid);
			if (id.toLowerCase().contains("@" + XMPP_SERVICE)) {
				id = id.substring(0, id.indexOf("@"));
			}
		}
		return id;
	}

	/**
	 * Cuts at the first "/": "a@b/res" gives "a@b". No slash returns the input, and a leading
	 * slash gives "".
	 */
	public static String parseBareAddress(String XMPPAddress) {
		if (XMPPAddress == null) {
			return null;
		} else {
			int slashIndex = XMPPAddress.indexOf("/");
			return slashIndex < 0 ? XMPPAddress : (slashIndex == 0 ? "" : XMPPAddress.substring(0, slashIndex));
		}
	}
}
