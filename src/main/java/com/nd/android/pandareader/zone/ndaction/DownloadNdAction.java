/*
 * Turns the parameters of a download action into a DownloadData and starts that download.
 * buildDownloadData works out the type, extension, key and save path, and adds a file suffix when
 * the URL implies one. buildRequest builds the matching parser the other way round. startDownload
 * checks the store status first. If the target file already exists, it asks the user to confirm.
 * Otherwise it hands the data to the handler, a download panel or the download service.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.store.StoreInitializer;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.download.NewDownloadPanel;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

public class DownloadNdAction  extends NdAction
{
	/**
	 * The parser must not be null. The save name, book id and file_extension are read as given.
	 */
	public static DownloadData buildDownloadData(ActionParser parser)
	{
		String value;
		DownloadData data = new DownloadData();
		String saveAsName = parser.getParam("save_as_file_name");
		data.setName(saveAsName);
		data.setUrl(parser.getUrl());
		data.setUrl(parser.getUrl());
		data.setBookId(parser.getParam("book_id"));
		value = parser.getParam("file_extension");
		String temp;
		// A numeric file_extension is a type code whose extension is looked up. Any other text is
		// kept as the extension, and the type is derived from it.
		if(StringChecker.isNumeric(value))
		{
			int type = Integer.parseInt(value);
			data.setType(type);
			value = DownloadData.getExtension(type);
			temp = value;
		}
		else
		{
			data.setType(DownloadData.getTypeByExtension(value));
			temp = value;
		}
		data.setExtension(temp);
		// The key is the extension, an underscore and the save name: extension "X" and name "Y"
		// give "X_Y".
		temp = (new StringBuilder(String.valueOf(temp))).append("_").append(saveAsName).toString();
		data.setKey(temp);
		// The store's path for this type and book comes first. The data's default path is used
		// when that is empty.
		value = MagazineStore.getSavePath(ApplicationInit.appContext, data.getType(), data.getBookId());
		if(TextUtils.isEmpty(value))
		{
			value = data.getDefaultPath();
		}
		// With no URL, or when the parser carries an action name, the path is kept without any
		// suffix.
		if(TextUtils.isEmpty(parser.getUrl()) || !TextUtils.isEmpty(parser.getActionName())) 
			data.setPath(value);
		
		else
		{		
			String suffix = DownloadManager.getSuffix(parser.getUrl(), data.getType());
			
			if(TextUtils.isEmpty(suffix))
				data.setPath(value);
			else
			{
				int len = value.lastIndexOf('.');
				int len2 = value.lastIndexOf(File.separator);
				
				// Appends the suffix when the path has no dot, or its last dot sits in a directory
				// part. Example: "/a.b/c" has its dot at 2 before the separator at 4, so the
				// suffix is added.
				if(len < 0 || len < len2)
				{
					data.setPath((new StringBuilder(String.valueOf(value))).append(suffix).toString());
					return data;
				}
				
				if(len >= value.length())
				{
					data.setPath(value);
					return data;
				}
			
				boolean needSuffix = false;				
				if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(suffix))
				{
					int len3 = value.lastIndexOf('.');						
					String ext = "";
					
					if(len3 != -1)
						ext = value.substring(len3);
					
					// Otherwise the suffix is added only when the current extension is not listed
					// and the path does not already end with the suffix, ignoring case. Example:
					// "/x/book.abc" with ".txt" becomes "/x/book.abc.txt".
					if(!isAllowedExtension(ext) && !value.toLowerCase().endsWith(suffix.toLowerCase()))
						needSuffix = true;
				}
				
				if(!needSuffix)
				{
					data.setPath(value);
					return data;
				}
				data.setPath((new StringBuilder(String.valueOf(value))).append(suffix).toString());
			}
    	}
		return data;
	}

	public static ActionParser buildRequest(String url, String saveAsName, int fileExtension, String bookId, int type)
	{
		ActionParser actionparser = new ActionParser("");
		actionparser.setActionName("download");
		actionparser.setParam("save_as_file_name", saveAsName);
		actionparser.setParam("file_extension", Integer.toString(fileExtension));
		actionparser.setParam("book_id", bookId);
		actionparser.setUrl(url);
		actionparser.setType(type);
		return actionparser;
	}

	private void startDownload(ActionParser parser, NdActionHandler hander)
	{
		DownloadData data = buildDownloadData(parser);
   		File file = new File(data.getPath());
       	StoreInitializer.initialize(getActivity());
       	// Statuses 0, 1 and 3 only show the magazine_download_label toast. All other statuses go
       	// on to the checks below.
       	int msg = MagazineStore.checkStatus(getActivity(), data.getType(), data.getBookId(), data.getPath());		
       	if(msg != 0 && msg != 1 && msg != 3) {
           	
	       	// Both dialogs show the same text. Status 2 confirms through DownloadClickListener,
	       	// and other statuses with an existing file use DownloadFileClickListener. Mode 1 never
	       	// asks.
	       	if((msg == 2) && file.exists() && data.getMode() != 1 ) {
               	DialogBuilder builder = new DialogBuilder(getActivity());
               	builder.setTitle(R.string.hite_humoral);
               	ScrollView view = new ScrollView(getActivity());
               	TextView textView = new TextView(getActivity());
               	textView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
                textView.setTextSize(20.0f);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(R.string.download_fileexit_label);
                textView.setScrollContainer(true);
                view.addView(textView);
               	builder.setView(view);
               	builder.setPositiveButton(R.string.common_button_confirm, 
               		new DownloadClickListener(this, hander, data, parser));
               	builder.setNegativeButton(R.string.common_button_cancel, new DownloadCancelListener(this, data));
               	builder.show();
	       	} else if(file.exists() && data.getMode() != 1 ){
           		DialogBuilder builder = new DialogBuilder(getActivity());
                builder.setTitle(R.string.hite_humoral);
                ScrollView view = new ScrollView(getActivity());
               	TextView textView = new TextView(getActivity());
               	textView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
                textView.setTextSize(20.0f);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(R.string.download_fileexit_label);
                textView.setScrollContainer(true);
                view.addView(textView);
           		builder.setView(view);
           		builder.setPositiveButton(R.string.common_button_confirm, 
           			new DownloadFileClickListener(this, hander, data, parser));
           		builder.setNegativeButton(R.string.common_button_cancel, new DownloadFileCancelListener(this, data));
           		builder.show();
           	} else {
           		// With a handler, the data is sent as message 3100, and nothing else is started
           		// here.
           		if(hander != null) {
           			Message msg2 = new Message();
           			msg2.what = 3100;
           			msg2.obj = data;
           			hander.sendMessage(msg2);
           		} else {
	        
	           		// The && binds tighter, so this is mode 1, or a numeric file_extension equal
	           		// to 12 or 14. parseInt runs only after the numeric check.
	           		if((data.getMode() == 1) || ((StringChecker.isNumeric(parser.getParam("file_extension")))) && ( (Integer.parseInt(parser.getParam("file_extension")) == 12 ) 
							|| (Integer.parseInt(parser.getParam("file_extension")) == 14 ))) {
               			// Inside the text viewer, the new download panel opens. Anywhere else, the
               			// download service is bound with a task that holds the data.
               			if(getActivity() != null && getActivity() instanceof TextViewerActivity) {
	                		Intent intent = new Intent(getActivity(), NewDownloadPanel.class);
	                		intent.putExtra("download_data", (Parcelable) data);
           					getActivity().startActivity(intent);               		
               			}else{
	           				DownloadNdBindTask mConnection = new DownloadNdBindTask(this, data);
	                		ServiceConnector.getInstance().bindService(getActivity().getApplicationContext(), DownloadManagerService.class, mConnection);
               			}
             		} else {
               			Intent intent = new Intent(getActivity(), DownloadPanel.class);
               			intent.putExtra("download_data", (Parcelable) data);
               			getActivity().startActivity(intent);
             		}
           		}
       		}
   		} else {
   			ToastUtil.show(R.string.magazine_download_label);
   		}
   	}
	
	/**
	 * The input is lowercased and compared exactly with list_file entries starting at index 1, so
	 * entry 0 is never compared. Empty input returns false.
	 */
	private static boolean isAllowedExtension(String extension)
	{
		boolean isAllowed = false;
		if(!TextUtils.isEmpty(extension))
		{
			String extensions[] = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
			if(extensions != null && extensions.length > 0)
			{
				int i = 1;
				for(int j = extensions.length; i < j; i++)
				{
					if(extension.toLowerCase().equals(extensions[i]))
					{
						isAllowed = true;
						break;
					}
				}
			}								
		}
		return isAllowed;
	}
	
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);  
       
      	// Both entry points run the same startDownload and always return 0.
      	startDownload(parser, hander);
 	
       return  0;
  	}
   	
  	@Override
  	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
   	{
       super.executeWithoutView(parser, hander, refreshFlag);
       
       startDownload(parser, hander);
 	
       return  0;
     }
   	
   	@Override
   	public final String getName()
   	{
     	return "download";
   	}
}
