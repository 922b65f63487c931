/*
 * Resolves purchase download URLs in the background for a PaymentEntity array and hands the
 * outcome to a PurchaseCallback on the UI thread.
 */
package com.nd.android.pandareader.payment;

import android.os.AsyncTask;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

public final class PurchaseUrlTask extends AsyncTask {
	private PurchaseCallback callback;

	PurchaseUrlTask(PurchaseCallback callback) {
		this.callback = callback;
    }
	
	@Override
	protected final Object doInBackground(Object... params) {
        PaymentEntity purchaseEntity;
        
        ResultMessage qResult = new ResultMessage(-20);

        PaymentEntity[] purchaseEntities = (PaymentEntity[]) params;
        
        if (purchaseEntities != null && purchaseEntities.length > 0) {
			String purchaseUrl;
			
			// Each entity is queried in turn with re-login allowed, but only the last query's
			// result is kept. A null or empty array leaves the -20 default.
			for (int i = 0; i < purchaseEntities.length; i++) {
                purchaseEntity = purchaseEntities[i];
                
                purchaseUrl = purchaseEntity.getUrl();
                // Only urlType 1 uses the entity's own URL unchanged; UrlBuilder rebuilds the URL
                // for every other type.
                if (purchaseEntity.getUrlType() != 1) {
                    purchaseUrl = UrlBuilder.buildPurchaseUrl(purchaseEntity);
                }
				
				Logger.info(purchaseUrl);
            	qResult = PaymentUtils.queryDownloadUrl(purchaseUrl, true);
			}
		}

		return qResult;
	}
	
    @Override
    protected final void onPostExecute(Object result) {
        ResultMessage qResult = (ResultMessage) result;
        
        super.onPostExecute(qResult);
        
        if (callback != null) {
            callback.onResult(qResult);
        }
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
