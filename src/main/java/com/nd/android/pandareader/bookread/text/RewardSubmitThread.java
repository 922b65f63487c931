/*
 * Submits a reward request on a background thread. The caller-built URL is fetched as an XML DOM
 * Document and logged. The trimmed text of the first code element decides the outcome, with "0" as
 * the only success value. On any other code, the first child of the first error element is read,
 * and its trimmed text goes with the failure when not empty.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Same reply handling as the comment submit, but results go to rewardSubmitHandler: 0 success, 1
 * failure, with the error text as obj when present.
 */
final class RewardSubmitThread
    extends Thread
{

    RewardSubmitThread( ReadPanelController controller, String url)
    {
        this.controller = controller;
        
        requestUrl = url;
    }

    public final void run()
    {
        try
        {
            // A null document means the download produced nothing and is reported as failure.
            Document document = DownloadManager.getInstance(DownloadType.get).getDocument(requestUrl);
            if ( document != null )
            {
            	Logger.debug( XmlUtils.toXmlString(document) );
                // A reply without a code element makes item(0) null, so getChildNodes throws and
                // the catch reports failure.
                Element element = (Element) document.getElementsByTagName("code").item(0);
                NodeList nodeList = element.getChildNodes();
                // A code element with no child nodes also counts as failure.
                if ( nodeList != null && nodeList.getLength() > 0 )
                {
                    // Example: a code text of "0" sends what 0; a code text of "12" leads on to
                    // the error lookup.
                    String s2 = nodeList.item(0).getNodeValue().trim();
                    if ( "0".equals(s2) )
                    {
                        //成功
                        controller.rewardSubmitHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        String s3 = null;
                        // A missing error element throws into the catch; an error element with no
                        // child gives null here and a failure without text.
                        Node node = document.getElementsByTagName("error").item(0).getFirstChild();
                        if(node!=null)
                        {
                            s3 = node.getNodeValue().trim();
                            if ( TextUtils.isEmpty(s3) )
                            {
                                //失败
                                controller.rewardSubmitHandler.sendEmptyMessage(1);
                            }
                            else
                            {
                                //失败
                                Message msg = controller.rewardSubmitHandler.obtainMessage(1);
                                msg.obj = s3;
                                controller.rewardSubmitHandler.sendMessage(msg);
                            }
                        }
                        else
                        {
                            //失败
                            controller.rewardSubmitHandler.sendEmptyMessage(1);
                        }
                    }
                }
                else
                {
                    //失败
                    controller.rewardSubmitHandler.sendEmptyMessage(1);
                }
            }
            else
            {
                //失败
                controller.rewardSubmitHandler.sendEmptyMessage(1);
            }
        }
        catch( Exception expt )
        {
            // Exceptions are logged and still produce one failure message, so rewardSubmitHandler always
            // gets a result.
            Logger.error( expt );
            //失败
            controller.rewardSubmitHandler.sendEmptyMessage(1);
        }

    }

    private final ReadPanelController controller;
    private final String requestUrl;
}
