/*
 * Holds one Smack XMPPConnection: connect must run before login, or login throws. Roster lookups
 * return an empty list or null until the connection is up. The static block registers the custom
 * SASL mechanism once at class load, before any connection authenticates.
 */
package com.priravan.pictalk.common;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Facebook chat over XMPP (Smack): connects to chat.facebook.com, logs in with the app id and the
 * user's access token (SASL X-FACEBOOK-PLATFORM), lists the roster and sends chat messages.
 */
public class FacebookChat {

	/**
	 * Tags FacebookChatException; this class raises only SEND.
	 */
	public enum ERRORTYPE { CONNECTION, LOGIN, SEND }

	private static final String HOST = "chat.facebook.com";
	private static final int PORT = 5222;

	static {
		SASLAuthentication.registerSASLMechanism(XFacebookPlatformMechanism.NAME, XFacebookPlatformMechanism.class);
		// Index 0 puts this mechanism first in Smack's preference order, ahead of others the
		// server offers.
		SASLAuthentication.supportSASLMechanism(XFacebookPlatformMechanism.NAME, 0);
	}

	private XMPPConnection mConnection;

	public void connect() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
		config.setSASLAuthenticationEnabled(true);
		mConnection = new XMPPConnection(config);
		// Blocks until connected, or throws XMPPException.
		mConnection.connect();
	}

	public void login(String appId, String accessToken) throws XMPPException {
		if (mConnection == null) {
			throw new XMPPException("not connected");
		}
		// The app id fills the username slot and the token the password slot, which authenticate
		// receives; "PicTalk" is the resource.
		mConnection.login(appId, accessToken, "PicTalk");
	}

	public boolean isConnected() {
		return mConnection != null && mConnection.isConnected();
	}

	/**
	 * The roster entries whose presence is of the given type.
	 */
	public ArrayList<RosterEntry> getFriends(Presence.Type type) {
		ArrayList<RosterEntry> friends = new ArrayList<RosterEntry>();
		if (isConnected()) {
			Roster roster = mConnection.getRoster();
			for (RosterEntry entry : roster.getEntries()) {
				// Entries are kept only if their current presence type matches, so
				// Presence.Type.available gives online friends.
				if (roster.getPresence(entry.getUser()).getType() == type) {
					friends.add(entry);
				}
			}
		}
		return friends;
	}

	/**
	 * The roster entry of a chat id ("-<facebook id>@chat.facebook.com"), or null.
	 */
	public RosterEntry getFriend(String jid) {
		return isConnected() ? mConnection.getRoster().getEntry(jid) : null;
	}

	public void sendMessage(RosterEntry entry, String message) throws FacebookChatException {
		try {
			// A new chat per call, with no listener, so replies are not read here.
			mConnection.getChatManager().createChat(entry.getUser(), null).sendMessage(message);
		} catch (XMPPException e) {
			throw new FacebookChatException(ERRORTYPE.SEND, e.getMessage());
		}
	}

	/**
	 * Facebook's SASL mechanism: the server's challenge holds a method and a nonce, which are sent
	 * back with the access token and the app id.
	 */
	public static class XFacebookPlatformMechanism extends SASLMechanism {
		static final String NAME = "X-FACEBOOK-PLATFORM";

		public XFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
			super(saslAuthentication);
		}

		@Override
		protected String getName() {
			return NAME;
		}

		@Override
		public void authenticate(String appId, String host, String accessToken) throws IOException, XMPPException {
			// Kept in the base class fields so challengeReceived can build the response.
			authenticationId = appId;
			hostname = host;
			password = accessToken;
			// The opening auth element carries no payload; the server replies with the challenge.
			getSASLAuthentication().send(new AuthMechanism(NAME, null));
		}

		@Override
		public void challengeReceived(String challenge) throws IOException {
			String method = "", nonce = "";
			for (String pair : new String(StringUtils.decodeBase64(challenge), "UTF-8").split("&")) {
				// Limit 2 keeps '=' inside a value ("nonce=ab=c" gives "ab=c"); pairs without '='
				// and unknown keys are ignored.
				String[] kv = pair.split("=", 2);
				if (kv.length == 2 && kv[0].equals("method")) {
					method = kv[1];
				} else if (kv.length == 2 && kv[0].equals("nonce")) {
					nonce = kv[1];
				}
			}
			// Echoes the server's method and nonce with the token and app id; call_id and v are
			// fixed.
			String response = "method=" + method + "&nonce=" + nonce + "&access_token=" + password
					+ "&api_key=" + authenticationId + "&call_id=0&v=1.0";
			// false asks for base64 without line breaks.
			getSASLAuthentication().send(new Response(StringUtils.encodeBase64(response.getBytes("UTF-8"), false)));
		}
	}
}
