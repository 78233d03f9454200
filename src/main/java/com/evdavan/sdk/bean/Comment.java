/*
 * Gson-mapped reply in a thread whose getMessage renders the raw body as HTML. It keys the
 * attachment list by numeric id, swaps each [attach]n[/attach] tag whose id is known for image or
 * file markup, then appends any attachment no tag used. The two private steps share one
 * SparseArray and must run in that order, because the insert step removes each attachment it
 * places and the append step emits whatever is left. getPostTime scales the stored seconds to
 * milliseconds.
 */
package com.evdavan.sdk.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 论坛楼层回复对象
 * 
 */
public class Comment {
	/**
	 * 回复内容
	 */
	@Expose
	@SerializedName("message")
    private String message = "";
	/**
	 * 作者id
	 */
	@Expose
	@SerializedName("authorid")
    private int authorId;
	/**
	 * 匿名
	 */
	private String anonymous;
	/**
	 * 作者名称
	 */
	@Expose
	@SerializedName("author")
	private String author;
	
	/**
	 * 评论id
	 */
	@Expose
	@SerializedName("pid")
	private int commentId;
	/**
	 * 楼层数
	 */
	@Expose
	@SerializedName("number")
	private String floorNumber;
	/**
	 * 发表时间
	 */
	@Expose
	@SerializedName("dbdateline")
	private long postTime;
	/**
	 * 用户头像
	 */
	@Expose
	@SerializedName("avatarurl")
	private String avatar;
	/**
	 * 所属的主题id
	 */
	@Expose
	@SerializedName("tid")
	private int themeId;
	/**
	 * 用户等级
	 */
	@Expose
	@SerializedName("authortitle")
	private String authorTitle;
	
	/**
	 * 评论中的附件列表
	 */
	@Expose
	@SerializedName("attachments")
	private List<Attachment> attachmentsList;
	
	/**
	 * 楼层是否为回帖
	 */
	private boolean isReply = false;
	
	/**
	 * 匹配正文中的[attach]...[/attach]附件标签
	 */
	private static String regex = "\\[attach\\]\\d+\\[/attach\\]";
	
	/**
	 * 图片附件格式化
	 */
	private static String attachment_image = "<a href=\"http://imageurl=%s\"><img src=\"%s\" /></a>";
	/**
	 * 文件附件
	 */
	private static String attachment_file = "<a href=\"%s\">%s</a>";

	public String getAnonymous() {
		return anonymous;
	}

	public List<Attachment> getAttachmentsList() {
		return attachmentsList;
	}

	public String getAuthor() {
		return author;
	}

	public int getAuthorId() {
		return authorId;
	}

	public String getAuthorTitle() {
		return authorTitle;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getCommentId() {
		return commentId;
	}

	public String getFloorNumber() {
		return floorNumber;
	}

	/**
	 * Each call renders afresh from the stored message, which is never changed, so repeated calls
	 * return the same text.
	 */
	public String getMessage() {
		String returnMessage = message;
		// The matcher scans the original body; the replacements below build new strings and leave
		// the scanned text as it was.
		Matcher matcher = Pattern.compile(regex).matcher(returnMessage);
		List<Attachment> attas = getAttachmentsList();
		if(attas != null && !attas.isEmpty()){
			SparseArray<Attachment> attachments = new SparseArray<>();
			for(Attachment att:attas){
				// Attachments with an empty or null id stay out of the map, so they are neither
				// inserted nor appended.
				if(!TextUtils.isEmpty(att.getAttachmentId())){
					// SparseArray.put replaces on a duplicate key, so of two attachments sharing
					// an id only the later one is rendered.
					attachments.put(Integer.parseInt(att.getAttachmentId()), att);
				}
			}
			// 将所有附件插入正文
			returnMessage = insertAttachmentToMessage(returnMessage, matcher, attachments);
			// 处理在[attach]中没有出现的附件数字为键的Attachment
			returnMessage = handleRemainedAttachment(returnMessage, attachments);
		}else{
			// With no attachments every tag is stripped, e.g. "a[attach]5[/attach]b" becomes "ab".
			returnMessage = matcher.replaceAll("");
		}
		return returnMessage;
	}
	
	/**
	 * 将attachments中没有与[attach]匹配的attachment全部插入文本尾部
	 */
	private String handleRemainedAttachment(String returnMessage,
			SparseArray<Attachment> attachments) {
		// SparseArray keeps keys sorted, so leftover ids 7 and 3 are appended as 3 then 7.
		if(attachments.size() > 0){
			StringBuilder sb = new StringBuilder();
			sb.append(returnMessage);
			Attachment att;
			for(int i = 0;i<attachments.size();i++){
				att = attachments.valueAt(i);
				// An image gets a labelled link line followed by the inline image; a file gets
				// only the labelled link. Each is set off by <br /> breaks.
				if(att.isImage()){
					sb.append("<br />")
					.append("<a href=\"http://imageurl=").append(htmlEncode(att.getUrl())).append("\">[附件:")
					.append(htmlEncode(att.getFileName())).append("]</a>")
					.append("<br />")
					.append(String.format(attachment_image, htmlEncode(att.getUrl()),htmlEncode(att.getUrl())));
				}else{
					sb.append("<br />")
					.append(String.format("<a href=\"%s\">[附件:%s]</a><br />", htmlEncode(att.getUrl()),htmlEncode(att.getFileName())));
				}
			}
			returnMessage = sb.toString();
		}
		return returnMessage;
	}

	/**
	 * 将所有附件插入正文（替换所有附件地址）
	 */
	private String insertAttachmentToMessage(String returnMessage,
			Matcher matcher, SparseArray<Attachment> attachments) {
		// Without an opening tag the scan is skipped and the text is returned as is.
		if(returnMessage.contains("[attach]")){
			Pattern pattern = Pattern.compile("\\d+");
			int attachmentId;
			String temp;
			Matcher demoMatcher;
			// Example: "x[attach]12[/attach]y" with image 12 in the map becomes x, the image
			// markup, then y, and 12 leaves the map.
			while (matcher.find()) {
				temp = matcher.group();
				demoMatcher = pattern.matcher(temp);
				if(demoMatcher.find()){
					// Digits past the int range, such as an 11-digit id, leave the tag
					// in the text untouched.
					try {
						attachmentId = Integer.parseInt(demoMatcher.group());
					} catch (NumberFormatException e) {
						continue;
					}
					// A tag whose id matches no attachment stays in the text as written, unlike
					// the no-attachment path, which strips every tag.
					if(attachments.get(attachmentId) != null){
						if(attachments.get(attachmentId).isImage()){
							returnMessage = returnMessage.replace(temp, String.format(attachment_image, htmlEncode(attachments.get(attachmentId).getUrl()),htmlEncode(attachments.get(attachmentId).getUrl())));
						}else{
							returnMessage = returnMessage.replace(temp, 
									String.format(attachment_file, htmlEncode(attachments.get(attachmentId).getUrl()),htmlEncode(attachments.get(attachmentId).getFileName())));
						}
						// Removing the id keeps handleRemainedAttachment from appending it again.
						// A repeated tag then becomes a no-op, since replace already swapped every
						// copy of it.
						attachments.remove(attachmentId);
					}
				}
			}
		}
		return returnMessage;
	}

	/**
	 * TextUtils.htmlEncode writes quotes, ampersands and angle brackets in a url or file name as
	 * entities inside the markup. A null passes through, and %s or append then prints it as null.
	 */
	private static String htmlEncode(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Stored in seconds; e.g. 1500 becomes 1500000 ms. The long product leaves room for any real
	 * second count.
	 */
	public long getPostTime() {
		return postTime * 1000;
	}

	public int getThemeId() {
		return themeId;
	}

	/**
	 * isReply has no Gson annotations and defaults to false; setReply sets it.
	 */
	public boolean isReply() {
		return isReply;
	}

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	public void setAttachmentsList(List<Attachment> attachmentsList) {
		this.attachmentsList = attachmentsList;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public void setAuthorTitle(String authorTitle) {
		this.authorTitle = authorTitle;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCommentId(int pid) {
		this.commentId = pid;
	}
	
	public void setFloorNumber(String floorNumber) {
		this.floorNumber = floorNumber;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	/**
	 * Prints the raw message field with tags intact, not the rendered getMessage output.
	 */
	@Override
	public String toString() {
		return "Comment{" +
				"commentId=" + commentId +
				", themeId=" + themeId +
				", author='" + author + '\'' +
				", authorId=" + authorId +
				", message='" + message + '\'' +
				", anonymous='" + anonymous + '\'' +
				", floorNumber='" + floorNumber + '\'' +
				", postTime=" + postTime +
				", avatar='" + avatar + '\'' +
				", authorTitle='" + authorTitle + '\'' +
				", attachmentsList=" + attachmentsList +
				", isReply=" + isReply +
				'}';
	}
}
