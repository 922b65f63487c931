package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPersonalData;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * The account tab's data: the signed-in user's summary (request REQUEST_PERSONAL, answered as
 * NdPersonalData: nickname, avatar, VIP level, coins, sign-in state and the user-centre entries
 * with their unread counts), kept as a cache like every user-centre page.
 */
public final class PersonalRetractor extends MetaDetailRetractor {
	public static final int REQUEST_PERSONAL = 1001;

	private PersonalRetractor() {
		super(NdPersonalData.class, REQUEST_PERSONAL);
	}

	public static PersonalRetractor createPersonalRetractor() {
		return new PersonalRetractor();
	}

	/** The summary fetched last, or null when none is cached. */
	public NdPersonalData getCacheData() {
		return (NdPersonalData) getCacheData(null);
	}

	/** Fetches the summary; the listener hears onPulled(REQUEST_PERSONAL, data, null). */
	public Future pullPersonalInfo() {
		return pullNdData(null);
	}

	/**
	 * The entries of the user centre: those of data (each knowing data as its parent), or with no
	 * data (signed out) the bundled entries, messages and account, without counts.
	 */
	public ArrayList getMetadatas(NdPersonalData data) {
		ArrayList entries = new ArrayList();
		if (data != null) {
			for (int i = 0; i < data.entryList.size(); i++) {
				NdPersonalData.Entry entry = data.entryList.get(i);
				entry.parent = data;
				entries.add(entry);
			}
			return entries;
		}
		entries.add(bundled(MetaDetail.Meta.message, R.string.usergrade_sms_label, R.drawable.meta_message_sel));
		entries.add(bundled(MetaDetail.Meta.accound, R.string.usergrade_account_btn, R.drawable.meta_account_unsel));
		return entries;
	}

	private static NdPersonalData.Entry bundled(MetaDetail.Meta meta, int titleId, int iconId) {
		NdPersonalData.Entry entry = MetaDetail.getNdPersonalDataEntry(meta);
		entry.title = ApplicationInit.appContext.getString(titleId);
		entry.iconResId = iconId;
		return entry;
	}
}
