/*
 * Issues the network calls behind book purchases and turns their XML replies into ResultMessage
 * objects, and keeps a per-book set of purchased chapter ids. The purchase and query methods
 * follow one pattern. They send the request and read resultState/code. The value "0" becomes a
 * code 5 result that carries a message, a download URL or id-to-URL pairs. Any other value copies
 * the description and each errorList/error text into the result. A code -12 result whose state
 * code is the number 4 triggers one re-login and one repeat. Chapter-id lookups go through
 * PurchasedChapterCache, which the fetch method fills after each web reply.
 */
package com.nd.android.pandareader.payment;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.AccountManager;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.DeviceUtil;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.net.RequestHeaders;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.login.AutoLoginHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PaymentUtils {
    /**
     * 请求打包购买
     * 
     * @param sumUrlPart 请求的URL
     * @param body 上传内容
     * @param savePath 返回结果保存路径
     * @param retryLogin 失败时是否重新登录重试
     * @return ResultMessage
     */
    public static ResultMessage requestSumBatchPurchase(String sumUrlPart, 
    		byte[] body, String savePath, boolean retryLogin) {
    	Logger.debug(">>>>>>> SumBatchPurchaseUrl: " + sumUrlPart);
    	
    	// 结果消息初始化
    	ResultMessage resultMessage = new ResultMessage(-90);

    	// An empty URL skips the network and returns -20.
    	if (!TextUtils.isEmpty(sumUrlPart)) {
    		// 发出打包购买请求
        	DownloadManager httpRequest = DownloadManager.getInstance(DownloadType.post);
        	
        	// 设置上传内容
        	httpRequest.setPostData(body);
        	
        	// 设置http头信息
        	httpRequest.setHeaders(RequestHeaders.build());
        	
        	// 删除原有结果文件
        	new File(savePath).delete();
        	
        	// The old result file is deleted first, so the parse below can only read this reply.
        	// The response is saved to savePath and parsed from there. A null from the download is
        	// returned unchanged.
        	resultMessage = httpRequest.download(sumUrlPart, savePath, true, -1);
        	
        	// 判断下载结果
        	if (resultMessage != null && resultMessage.getCode() == 0) {
        		// 解析下载结果
                Document doc = XmlUtils.parseFile(savePath);
                
                // 判断是否需要写日志
        		if (doc != null && AccountManager.getInstance().isLogEnabled()) {
        			String docStr = XmlUtils.toXmlString(doc);
        			Logger.debug(docStr);
        		}
        		
        		// parseSumResult accepts a null document and gives -90 for it.
        		resultMessage = parseSumResult(doc);
        		
        		// 重新登录重试
        		if (retryLogin && SessionManager.hasUser() && resultMessage != null 
        				&& resultMessage.getCode() == -12
        				&& !TextUtils.isEmpty(resultMessage.getStateCode()) && StringChecker.isNumeric(resultMessage.getStateCode())
        				&& Integer.parseInt(resultMessage.getStateCode()) == 4) {
	                // The repeat passes retryLogin false, so each call does at most one re-login
	                // and one repeat. If relogin fails, the -12 result is returned as it is.
	                if (AutoLoginHelper.getInstance().relogin()) {
	                    sumUrlPart = CommonUtils.refreshSessionUrl(sumUrlPart);
	            		
	            		resultMessage = requestSumBatchPurchase(sumUrlPart, body, savePath, false);
	                }
        		}
        	}
    	} else {
    		resultMessage = new ResultMessage(-20);
    	}
    	
		return resultMessage;
    }
    
    /**
     * 解析打包购买http返回的结果消息
     */
    private static ResultMessage parseSumResult(Document doc) {
		// This -90 default is returned for a null document, for a missing or childless root, and
		// for an exception thrown before a new result is assigned.
		ResultMessage resultMessage = new ResultMessage(-90);
    	
		if (doc == null) {
			return resultMessage;
		}
		
		try {
			Element root = doc.getDocumentElement();
			
			if (root == null || !root.hasChildNodes()) {
				return resultMessage;
			}
			
			String resultStateCodePath = "resultState/code";
			String resultStateCode = XmlUtils.getText(root, resultStateCodePath);

			// Only the exact string "0" counts as success. Any other value, including whatever
			// getText gives for a missing element, goes to the failure branch.
			if ("0".equals(resultStateCode)) {
				// Success is reported as code 5, not 0, and carries the text of data/item/message,
				// which showResultMessage can display later.
				resultMessage = new ResultMessage(5);
				String downloadMsgPath = "data/item/message";
				resultMessage.setMessage(XmlUtils.getText(root, downloadMsgPath));
			} else {
				String errorMsg = XmlUtils.getText(root, "resultState/description");
				
				// The state code string and the description go into the result, and each error
				// element's text is then appended in document order.
				resultMessage = new ResultMessage(resultStateCode, errorMsg);
				
				// 读取失败原因并保存
	            String errorListPath = "resultState/errorList";
	            Element errorListNode = XmlUtils.getElement(root, errorListPath);
	            
				if (errorListNode != null) {
					// 查询所有error节点
	                List<Element> errorNodes = XmlUtils.getElements(errorListNode, "error");
	                
				    if (errorNodes != null && !errorNodes.isEmpty()) {  
				    	String error;
				    	for (Element errorNode : errorNodes) {
				            error = XmlUtils.getText(errorNode);
				    		resultMessage.addError(error);
				    	}
				    }
				}
			}
		} catch (Exception e) {
			// An exception thrown after the failure result is created keeps that partly filled
			// result rather than going back to -90.
			Logger.error(e);
		}

		return resultMessage;
    }
    
    /**
     * 获取用户购买了的章节列表
     */
    public static Set getPurchasedChapterIds(PaymentEntity entity) {
    	// The ids are copied into a fresh set, so callers can change the returned set without
    	// touching the cache. This lookup always goes to the web (fromWeb true), never to the
    	// cache.
    	Set result = new HashSet();
    	
    	// Chapter purchases are looked up only for type 5 entities; null or any other type gives
    	// an empty set.
    	if (entity == null || entity.getType() != 5) {
    		return result;
    	}
    	
    	try {
	    	Set onlineEntities = fetchPurchasedChapterIds(entity.getBookId(), true);
	    	result.addAll(onlineEntities);
    	} catch (Exception e) {
			// Any failure in the fetch, such as a reply without a code element, is logged and
			// leaves the set empty.
			Logger.debug(e);
		}
    	
    	return result;
    }
    
    /**
     * 获取用户购买了的章节列表
     */
    public static Set fetchPurchasedChapterIds(String bookId, boolean fromWeb) {
    	String baseUrl = null;
    	Set result = null;
    	
    	// With fromWeb false, a cached set is returned as the same object stored in the cache, so
    	// changes to it change the cache. With fromWeb true the ids are always fetched again.
    	if (!fromWeb && PurchasedChapterCache.hasChapterIds(bookId)) {
    		result = PurchasedChapterCache.getChapterIds(bookId);
    	} else {
    		result = new HashSet();
    		
    		// Without a network the new empty set is returned and nothing is cached.
    		if (DownloadManager.isNetworkAvailable()) {
    			int timestamp = AppUtils.getTimestamp();
    			
    			// The timestamp is also an index into SIGN_KEYS, so it must lie within that
    			// array's bounds. E.g. a timestamp of 2 picks the third key, and the same 2 is
    			// joined into the signed string and sent as ts.
    			String secretKey = AppConfig.SIGN_KEYS[timestamp];
    			
    			String mobileKey = MobileKeyProvider.getMobileKey(ApplicationInit.appContext);
    		    String subscriberId = DeviceUtil.getSubscriberId2();
    			
    		    Context context = ApplicationInit.appContext;
    			String sessionId = SessionManager.getSessionToken();
    			
    			// 签名：bookid + mobilekey + imsi + ts + 密钥
    			String preStr = bookId + mobileKey + subscriberId + timestamp + secretKey;    			
		    	// The signed string is bookId, mobile key, subscriber id, timestamp and secret key
		    	// joined with no separator, in that order; e.g. "b1", "k", "s", 2 and "x" give
		    	// "b1ks2x". Only the digest is sent, as the sign parameter; the secret key is not
		    	// among the URL parameters.
		    	String md5Str = new SignatureGenerator().digest(preStr);
		    	
		    	// 构建URL
		    	StringBuffer urlBuffer = new StringBuffer(
		    			TextUtils.isEmpty(baseUrl) ? AppConfig.QUERY_BASE_URL : baseUrl);
		    	CommonUtils.appendParam(urlBuffer, "mt", new String[]{"4"});                     		
		    	CommonUtils.appendParam(urlBuffer, "qt", new String[]{"1006"});                     	
		    	CommonUtils.appendParam(urlBuffer, "ts", new String[]{timestamp + ""});             	
		    	CommonUtils.appendParam(urlBuffer, "sign", new String[]{md5Str});                   	
		    	CommonUtils.appendParam(urlBuffer, "bookid", new String[]{bookId});           
		        CommonUtils.appendParam(urlBuffer, "mobilekey", new String[]{mobileKey});
		        CommonUtils.appendParam(urlBuffer, "imsi", new String[]{subscriberId});
		        CommonUtils.appendParam(urlBuffer, "sessionid", new String[]{sessionId});
		    	CommonUtils.appendParam(urlBuffer, "ver", new String[]{"13"});
		    	String url = urlBuffer.toString();
    			
		    	// 发出请求
		    	Document doc = DownloadManager.getInstance(DownloadType.get).getDocument(url);
		    	
		    	if (doc != null) {
		    		// This reads the first code element anywhere in the reply. If there is none,
		    		// item(0) is null and the call on it throws, and the exception reaches the
		    		// caller.
		    		Element codeElement = (Element) doc.getElementsByTagName("code").item(0);
		            NodeList codes = codeElement.getChildNodes();
		            
		            if (codes != null && codes.getLength() > 0) {
		            	// The first child's value is trimmed, so whitespace around 0 still
		            	// matches.
		            	String code = codes.item(0).getNodeValue().trim();
		            	
					    if ("0".equals(code)) {
					    	// Every item element in the document is scanned, and the text of each
					    	// one's first chapterID child is added. An item without a chapterID
					    	// child throws.
					    	NodeList items = doc.getElementsByTagName("item");
					    	
			    			Node item = null;
			    			Element chapterE = null;
					    	if (items != null && items.getLength() > 0) {
					    		for (int i = 0; i < items.getLength(); i++) {
					    			item = items.item(i);
		    				    	
					    			if (item.getNodeType() == Node.ELEMENT_NODE) {
						    			chapterE = (Element) item;
						    			
						    			result.add(((Element) chapterE.getElementsByTagName("chapterID").item(0))
		                                        .getChildNodes().item(0).getNodeValue().trim());
		                            }		    				    	
					    		}
					    	}
					    }
		            }
		    		
		    		// Any parsed reply is cached, even one with a non-zero code that left the set
		    		// empty. Later cache reads then return that empty set until the ids are
		    		// fetched again.
		    		PurchasedChapterCache.putChapterIds(bookId, result, true);
		    	}
			}
    	}
    	
    	return result;
    }
    
    /**
     * 显示下载结果消息
     */
    public static void showResultMessage(ResultMessage resultMessage) {
		if (resultMessage != null) {
			// The message is built from the text, a colon, and each non-empty error followed by a
			// semicolon; e.g. message "Failed" with errors "a", "" and "b" gives "Failed:a;b;".
			StringBuilder messageBuilder = new StringBuilder(TextUtils.isEmpty(resultMessage.getMessage()) 
					? "" : resultMessage.getMessage());

			List<String> errorInfo =  resultMessage.getErrorList();
			if (errorInfo != null && !errorInfo.isEmpty()) {
				messageBuilder.append(":");
				for (String info : errorInfo) {
					if (!TextUtils.isEmpty(info)) {
						messageBuilder.append(info).append(";");
					}
				}
			}

			// The result code picks a fallback string only when nothing was collected. Codes -13
			// and -11 have their own resources, and every other code shows download_fail.
			if (TextUtils.isEmpty(messageBuilder)) {
				int resId = R.string.download_fail;

				switch (resultMessage.getCode()) {
				case -13:
					resId = R.string.hint_data_format_error;
					break;
				case -11:
					resId = R.string.network_error;
					break;
				}
				
				ToastUtil.show(resId);				
			} else {
				ToastUtil.show(messageBuilder.toString());
			}
		}
    }
    
    /**
     * 缓存新增的购买过的章节ID
     */
    public static void cacheChapterIds(String bookId, Collection chapterIds) {
    	if (TextUtils.isEmpty(bookId) || chapterIds == null || chapterIds.isEmpty()) {
    		return;
    	}
    	
    	try {
	        // With fromWeb false this reads the cache, or fetches and caches on a miss. The ids
	        // are added in place to the returned set, so they reach the cache only when that set
	        // is the cached one. A set returned without being cached, as when the network is down,
	        // drops them.
	        Set localEntities = fetchPurchasedChapterIds(bookId, false);
	        if (localEntities != null) {
	        	localEntities.addAll(chapterIds);
	        } else {
	        	localEntities = new HashSet();
	        	localEntities.addAll(chapterIds);
	        	
	        	PurchasedChapterCache.putChapterIds(bookId, localEntities, false);
	        }
    	} catch (Exception e) {
			Logger.error(e);
		}
    }
    
    /**
     * 章节是否已经购买
     * 
     * @return boolean
     */
    public static boolean isChapterPurchased(String bookId, ChapterItemData chapterItem) {
    	boolean result = false;
    	
    	try {
    		Set localEntities = fetchPurchasedChapterIds(bookId, false);
			// The set is matched against both the chapter's file path and its item id, and either
			// match is enough. A cache miss makes the lookup go to the network.
			if (chapterItem != null && localEntities != null && !localEntities.isEmpty()) {
				if (localEntities.contains(chapterItem.getFilePath()) || localEntities.contains(chapterItem.getItemId())) {
					result = true;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return result;
    }
   
    /**
     * 查询下载地址
     * 
     * @param url 查询地址
     * @param retryLogin 失败时是否重新登录重试
     */
    public static ResultMessage queryDownloadUrl(String url, boolean retryLogin) {
        // The -90 default covers a null document or an empty root. An empty URL gives -20. An
        // exception gives -12 with no re-login, because the retry test runs only in the parsed
        // failure branch.
        ResultMessage result = new ResultMessage(-90);
        
    	if (!TextUtils.isEmpty(url)) {
            try {
            	Document doc = DownloadManager.getInstance(DownloadType.get).getDocument(url);
            	
                if (doc != null) {
                	if (AccountManager.getInstance().isLogEnabled()) {
	                    String docStr = XmlUtils.toXmlString(doc);
	                    Logger.debug(docStr);
                	}
                	
                    Element root = doc.getDocumentElement();
                    if (root != null && root.hasChildNodes()) {
                        String resultStateCodePath = "resultState/code";
                        String resultStateCode = XmlUtils.getText(root, resultStateCodePath);

                        if ("0".equals(resultStateCode)) {
                            String itemDownloadUrlPath = "data/item/downloadUrl";
                            String downloadUrl = XmlUtils.getText(root, itemDownloadUrlPath);
                            
                            // An empty downloadUrl leaves the result at -90, but the resource type
                            // is still set on it.
                            if (!TextUtils.isEmpty(downloadUrl)) {
                            	result = new ResultMessage(5);                            	
                            	
                                int lastSlashIndex = downloadUrl.lastIndexOf("/");
                                int lastDotIndex = downloadUrl.lastIndexOf(".");
                                
                                if (lastSlashIndex > 0 && lastDotIndex > lastSlashIndex) {
		                            String hanzi = downloadUrl.substring(lastSlashIndex + 1, lastDotIndex);
		                            String urlHanzi = URLEncoder.encode(hanzi, "utf-8");

		                            urlHanzi = urlHanzi.replace("+", "%20");
		                                
		                            // The pre-increment keeps the slash in the prefix, and the
		                            // suffix starts at the dot, so the extension is kept as it is.
		                            StringBuilder urlBuilder = new StringBuilder(downloadUrl.substring(0, ++lastSlashIndex));
		                            urlBuilder.append(urlHanzi).append(downloadUrl.substring(lastDotIndex));
		                                
		                            downloadUrl = urlBuilder.toString();
                                }
                                
                                result.setDownloadUrl(downloadUrl);
                            }
                            
                            result.setResourceType(DownloadData.parseType(XmlUtils.getText(root, "data/item/type")));
                        } else {
                            String errorMsg = XmlUtils.getText(root, "resultState/description");
                            
                            result = new ResultMessage(resultStateCode, errorMsg);
                            
                            // 读取失败原因并保存
                            String errorListPath = "resultState/errorList";
                            Element errorListNode = XmlUtils.getElement(root, errorListPath);
                            
                            if (errorListNode != null) {
                                // 查询所有error节点
                                List<Element> errorNodes = XmlUtils.getElements(errorListNode, "error");
                                
                                if (errorNodes != null && !errorNodes.isEmpty()) {  
                                	String error;
                                	for (Element errorNode : errorNodes) {
                                        error = XmlUtils.getText(errorNode);
                                		result.addError(error);
                                	}                                	
                                }
                            }
                            
                    		// 重新登录重试
            				if (retryLogin && SessionManager.hasUser() && result.getCode() == -12
            						&& !TextUtils.isEmpty(result.getStateCode()) && StringChecker.isNumeric(result.getStateCode())
            						&& Integer.parseInt(result.getStateCode()) == 4) {
            	                // This uses the same one-time re-login as the purchase requests:
            	                // the repeat passes false, and its result replaces this one.
            	                if (AutoLoginHelper.getInstance().relogin()) {
            	                    String invaildUrl = CommonUtils.refreshSessionUrl(url);
            	                    
            	                    result = queryDownloadUrl(invaildUrl, false);
            	                }
            				}
                        }
                    }
                }
            } catch (Exception e) {
            	// Any exception, such as a parse or encoding error, becomes a -12 result.
            	result = new ResultMessage(-12);
                Logger.error(e);
            }
        } else {
        	result = new ResultMessage(-20);
        }
        
        return result;
    }
    
    /**
     * 请求批量购买
     * 
     * @param batchUrlPart URL
     * @return ResultMessage
     */
    public static ResultMessage requestBatchPurchase(String batchUrlPart, 
    		byte[] body, String savePath, boolean retryLogin) {
    	// Follows the same flow as requestSumBatchPurchase: empty URL check, POST to savePath,
    	// parse, and one re-login retry. Only the parser applied to the saved reply differs.
    	Logger.debug(">>>>>>> BatchPurchaseUrl: " + batchUrlPart);
    	
    	// 结果消息初始化
    	ResultMessage resultMessage = new ResultMessage(-90);

    	if (!TextUtils.isEmpty(batchUrlPart)) {
    		// 发出批量购买请求
        	DownloadManager httpRequest = DownloadManager.getInstance(DownloadType.post);
        	
        	// 设置上传内容
        	httpRequest.setPostData(body);
        	
        	// 设置http头信息
        	httpRequest.setHeaders(RequestHeaders.build());
        	
        	// 删除原有结果文件
        	new File(savePath).delete();
        	
        	resultMessage = httpRequest.download(batchUrlPart, savePath, true, -1);
        	
        	// 判断下载结果
        	if (resultMessage != null && resultMessage.getCode() == 0) {
        		// 解析下载结果
                Document doc = XmlUtils.parseFile(savePath);
                
                // 判断是否需要写日志
        		if (doc != null && AccountManager.getInstance().isLogEnabled()) {
        			String docStr = XmlUtils.toXmlString(doc);
        			Logger.debug(docStr);
        		}
        		
        		resultMessage = parseBatchResult(doc);
        		
        		// 重新登录重试
        		if (retryLogin && SessionManager.hasUser() && resultMessage != null 
        				&& resultMessage.getCode() == -12
        				&& !TextUtils.isEmpty(resultMessage.getStateCode()) && StringChecker.isNumeric(resultMessage.getStateCode())
        				&& Integer.parseInt(resultMessage.getStateCode()) == 4) {
	                if (AutoLoginHelper.getInstance().relogin()) {
	                    batchUrlPart = CommonUtils.refreshSessionUrl(batchUrlPart);
	            		
	            		resultMessage = requestBatchPurchase(batchUrlPart, body, savePath, false);
	                }
        		}
        	}
    	} else {
    		resultMessage = new ResultMessage(-20);
    	}
    	
		return resultMessage;
    }
    
    /**
     * 解析批量购买http返回的id和下载地址
     */
    private static ResultMessage parseBatchResult(Document doc) {
		ResultMessage resultMessage = new ResultMessage(-90);
    	
		if (doc == null) {
			return resultMessage;
		}
		
		try {
			Element root = doc.getDocumentElement();
			
			if (root == null || !root.hasChildNodes()) {
				return resultMessage;
			}
			
			String resultStateCodePath = "resultState/code";
			String resultStateCode = XmlUtils.getText(root, resultStateCodePath);

			if ("0".equals(resultStateCode)) {
				// Success gives code 5 with one id-to-URL pair for each data/item element that has
				// both a non-empty id attribute and a non-empty downloadUrl child. Items missing
				// either are skipped, so a success may carry no URLs.
				resultMessage = new ResultMessage(5);
				
				String itemPath = "data/item";
				List<Element> itemNodes = XmlUtils.getElements(root, itemPath);
				
				if (itemNodes != null && itemNodes.size() > 0) {
					String id;
					String url;
					
					for (Element itemNode : itemNodes) {
						if (itemNode != null) {
							id = itemNode.getAttribute("id");
							url = XmlUtils.getText(itemNode, "downloadUrl");
							
							if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
								int lastSlashIndex = url.lastIndexOf("/");
                                int lastDotIndex = url.lastIndexOf(".");
                                
                                // The last-segment encoding from queryDownloadUrl is applied to
                                // each item separately.
                                if (lastSlashIndex > 0 && lastDotIndex > lastSlashIndex) {
		                            String hanzi = url.substring(lastSlashIndex + 1, lastDotIndex);
		                            String urlHanzi = URLEncoder.encode(hanzi, "utf-8");

		                            urlHanzi = urlHanzi.replace("+", "%20");
		                                
		                            StringBuilder urlBuilder = new StringBuilder(url.substring(0, ++lastSlashIndex));
		                            urlBuilder.append(urlHanzi).append(url.substring(lastDotIndex));
		                                
		                            url = urlBuilder.toString();
                                }
                                
								resultMessage.addDownloadUrl(id, url);
							}
						}
					}
				}
			} else {
				String errorMsg = XmlUtils.getText(root, "resultState/description");
				
				resultMessage = new ResultMessage(resultStateCode, errorMsg);
				
				// 读取失败原因并保存
	            String errorListPath = "resultState/errorList";
	            Element errorListNode = XmlUtils.getElement(root, errorListPath);
	            
				if (errorListNode != null) {
					// 查询所有error节点
	                List<Element> errorNodes = XmlUtils.getElements(errorListNode, "error");
	                
				    if (errorNodes != null && !errorNodes.isEmpty()) {  
				    	String error;
				    	for (Element errorNode : errorNodes) {
				            error = XmlUtils.getText(errorNode);
				    		resultMessage.addError(error);
				    	}
				    }
				}
			}
		} catch (Exception e) {
			// As in parseSumResult, an exception keeps the result built so far, so a success may
			// hold only the pairs added before the error.
			Logger.error(e);
		}

		return resultMessage;
    }
}
