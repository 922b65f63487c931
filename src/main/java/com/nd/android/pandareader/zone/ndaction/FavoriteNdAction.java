package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.netprotocol.NdPersonalData;

/**
 * Action "favorite" opens the personal detail screen for the favorite meta entry. execute goes
 * straight to executeWithoutView, so the view is ignored and the base execute is never called.
 */
public class FavoriteNdAction  extends NdAction
{
	  @Override
	  protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	  {
		  
	    return executeWithoutView(parser, hander, false);
	  }
	  
	  @Override
	  protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	  {
	    NdPersonalData.Entry entry = MetaDetail.getNdPersonalDataEntry(MetaDetail.Meta.favorite);
	    PersonalHelper.toMetaDeatil(getActivity(), entry, null);
	    return 0;
	  }
	  
	  @Override
	  public final String getName()
	  {
	    return "favorite";
	  }
}
