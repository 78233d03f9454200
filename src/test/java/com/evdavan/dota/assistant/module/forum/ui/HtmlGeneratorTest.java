/*
 * Parses a canned forum-thread JSON with ForumDecoder into a PostDetail, then renders the thread's
 * first page with HtmlGenerator and inspects the resulting HTML string. The opening post is passed
 * as the page head. The reply is first rendered by getCommentHtml and handed in as ready-made
 * HTML. Robolectric supplies the application Context that both the decoder and the generator take.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.forum.bean.Comment;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.bean.PostDetail;
import com.evdavan.dota.assistant.module.forum.net.ForumDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlGeneratorTest {
	/**
	 * Written with single quotes to avoid escaping and turned into real JSON just before decoding.
	 * Post 11 references attachment 3 inline and also carries attachment 4, a non-image that no
	 * tag references. Post 12 is the only reply.
	 */
	private static final String THREAD = "{'code':0,'msg':'','result':{'down_offset':'2','content':{'subject':'S','favid':9,'replies':1,'ppp':10,"
			+ "'postlist':[{'pid':11,'tid':5,'first':1,'author':'楼主<A>','authorid':7,'number':'1','avatarurl':'http://a.example/7.png',"
			+ "'dbdateline':1413523440,'message':'看图[attach]3[/attach]','attachments':{"
			+ "'3':{'aid':3,'url':'data/','attachment':'a.jpg','isimage':1},'4':{'aid':4,'filename':'f.zip','url':'data/','attachment':'f.zip','isimage':0}}},"
			+ "{'pid':12,'tid':5,'first':0,'author':'B','authorid':8,'number':'2','avatarurl':'','dbdateline':1413523440,'message':'回复内容'}]}}}";

	/**
	 * 帖子详情解析后生成首页 HTML：楼主在头部（附件就地换成图片，未引用的附件附在后面），回复带楼层与回复链接，模板占位符都已填上
	 */
	@Test
	public void threadPageHasHeadRepliesAndFilledTemplate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The decoder fills the PostDetail that this Result already wraps, rather than returning a
		// new one.
		Result<PostDetail> result = new Result<PostDetail>(new PostDetail());
		ForumDecoder.decoderPostDetail(context, THREAD.replace('\'', '"'), result);
		List<Comment> comments = result.getResult().getCommentList();
		assertEquals(2, comments.size());
		// The collect id comes from the thread's favid field, 9 in the fixture.
		assertEquals(9, result.getResult().getCollectedId());

		Post post = new Post();
		post.setTitle(result.getResult().getPostTitle());
		// Set by hand because the post title is copied from the decoded detail, but the reply
		// count is not; it drives the "1条回复" text checked below.
		post.setCommentNum(1);
		// The 1 given to getCommentHtml is the reply's index, which shows up in the reply link as
		// replyindex=1.
		String html = HtmlGenerator.getFirstPageHtml(context, post, comments.get(0),
				HtmlGenerator.getCommentHtml(context, 1, comments.get(1)), true, false, result.getResult().getMaxPage());

		// The author name 楼主<A> must come out HTML-escaped, so the angle brackets cannot inject
		// markup.
		assertTrue(html.contains("<h2>楼主&lt;A&gt;</h2>"));
		// The inline [attach]3[/attach] tag is replaced by an img whose src is the forum host
		// followed by the attachment's url plus file name, "data/" + "a.jpg".
		assertTrue(html.contains("看图<img src=\"http://bbs.forum.example/data/a.jpg\" />"));
		// The first and last index being equal means a.jpg appears once, so an image already
		// placed inline is not appended again with the trailing attachments.
		assertEquals(html.indexOf("a.jpg"), html.lastIndexOf("a.jpg"));
		// The unreferenced non-image attachment is listed after the message by its file name.
		assertTrue(html.contains("[附件:f.zip]"));
		assertTrue(html.contains("1条回复"));
		assertTrue(html.contains("<h2>B</h2>") && html.contains("回复内容") && html.contains(" 2楼") && html.contains("replyindex=1\""));
		// dbdateline is in seconds, hence the ×1000; the expected text is formatted in the JVM's
		// default zone, as the generator's output is, so the check holds in any time zone.
		assertTrue(html.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1413523440000L))));
		// The decoded max page is written into the page script.
		assertTrue(html.contains("maxpage = 1,"));
		// Every template placeholder must have been replaced; any one left means a fill step was
		// skipped.
		assertFalse(html.contains("[WMDiscuzHead]") || html.contains("[WMDiscuzThreadContext]") || html.contains("[WMDiscuzThreadMaxPage]"));
	}
}
