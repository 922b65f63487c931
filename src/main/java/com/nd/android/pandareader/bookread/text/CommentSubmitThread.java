/*
 * Sends a comment request on a background thread and turns the XML reply into a what 0 or what 1
 * message on controller.noteSubmitHandler. The caller-built URL is fetched as a DOM Document and
 * logged. The trimmed text of the first code element decides the result, with "0" as the only
 * success value. On other codes, a non-empty first error text travels as obj of the failure
 * message so the handler can display it. Exceptions are logged and also end in a failure message.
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

final class CommentSubmitThread
    extends Thread
{

    CommentSubmitThread( ReadPanelController controller, String url )
    {
        this.controller = controller;
        
        this.requestUrl = url;
    }

    public final void run()
    {
        try
        {
            // A null document is reported as failure without parsing.
            Document document = DownloadManager.getInstance(DownloadType.get).getDocument(requestUrl);
            if ( document != null )
            {
            	Logger.debug( XmlUtils.toXmlString(document) );
                // A reply without a code element makes item(0) null, so getChildNodes throws and
                // the catch below reports failure.
                Element element = (Element) document.getElementsByTagName("code").item(0);
                NodeList nodeList = element.getChildNodes();
                if ( nodeList != null && nodeList.getLength() > 0 )
                {
                    // Only the first child's text is compared after trimming; a code text of " 0 "
                    // counts as success, while "3" goes on to the error lookup.
                    String s3 = nodeList.item(0).getNodeValue().trim();
                    if ( "0".equals(s3) )
                    {
                        //成功
                        controller.noteSubmitHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        String s4 = null;
                        // A missing error element throws into the catch; an error element with no
                        // child yields null here and a plain failure.
                        Node node = document.getElementsByTagName("error").item(0).getFirstChild();
                        if(node!=null)
                        {
                            s4 = node.getNodeValue().trim();
                            if ( TextUtils.isEmpty(s4) )
                            {
                                //失败
                                controller.noteSubmitHandler.sendEmptyMessage(1);
                            }
                            else
                            {
                                //失败
                                Message msg = controller.noteSubmitHandler.obtainMessage(1);
                                msg.obj = s4;
                                controller.noteSubmitHandler.sendMessage(msg);
                            }
                        }
                        else
                        {
                            //失败
                            controller.noteSubmitHandler.sendEmptyMessage(1);
                        }
                    }
                }
                else
                {
                    //失败
                    controller.noteSubmitHandler.sendEmptyMessage(1);
                }
            }
            else
            {
                //失败
                controller.noteSubmitHandler.sendEmptyMessage(1);
            }
        }
        catch( Exception expt )
        {
            Logger.error( expt );
            //失败
            controller.noteSubmitHandler.sendEmptyMessage(1);
        }
    }

    private final ReadPanelController controller;
    private final String requestUrl;
    
}
