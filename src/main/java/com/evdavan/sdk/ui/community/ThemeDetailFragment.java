/*
 * Shows one forum thread as HTML in a WebView, loads more comments page by page, and posts replies
 * with optional photos. Background tasks fetch pages, send replies and add the thread to
 * favorites; their results go through showComments, which either loads a whole HTML document or
 * pushes extra comments into the loaded page with JavaScript. Links clicked inside the page are
 * caught by the WebView client and turned into actions: choosing a reply target, opening a
 * profile, loading the next page, previewing an image or opening a browser. The comments list,
 * currentPage, maxPage, replyIndex and the photo selection are shared by the tasks, the listeners
 * and the page callbacks. onInitData must run before onInitView, because the photo adapter and
 * picker it creates are wired to views there.
 */
package com.evdavan.sdk.ui.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Comment;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.bean.ImageUploadResult;
import com.evdavan.sdk.bean.ReplyLimit;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeDetail;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.CustomPhotoSelectView;
import com.evdavan.sdk.ui.view.CustomWebView;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThemeDetailFragment extends BaseFragment2 {
   
   /**
    * Position in comments of the comment being replied to; the page sets it through a replyindex
    * link. A value of 0 or below means the reply has no comment target, and commentId 0 is sent.
    */
   int replyIndex;
   
    @Binding(name="lib_reply_edit", description="id")
   EditText replyEdit;
   
   @Binding(name="lib_image_camera", description="id")
   View cameraView;
   
   @Binding(name="photo_num_tips", description="id")
   private TextView photoNumTips;
   
    @Binding(name="lib_reply_button", description="id")
   private Button replyButton;
   
    @Binding(name="lib_image_content", description="id")
   private CustomPhotoSelectView photoSelectView;
   
    /**
     * Holds the photos chosen for a reply. ReplyTask uploads them and onActivityResult hands
     * picker results to it.
     */
    PhotoPicker photoPicker;
   
   private Section section;
   
   private Theme theme;

   private ThreadHtmlBuilder commentHtmlBuilder;

    private GalleryAdapter2 photoAdapter;
   
    /**
     * List read for the photo count badge and the back-press draft check, and cleared after a
     * reply is posted.
     */
    ArrayList<GalleryItem> selectedPhotos;

   
    @Binding(name="lib_comment_webview", description="id")
    private volatile CustomWebView commentWebView;
   
    @Binding(name="progress", description="id")
    private ProgressBar progressBar;
   
    /**
     * Every comment loaded so far, in display order. A reload replaces it and a next-page load
     * appends to it, so list positions match the indexes used in page links.
     */
    List<Comment> comments;
   
   /**
    * Sort order sent with each page request; the order button flips it and then reloads.
    */
   boolean ascending = true;
   
    @Binding(name="lib_theme_detail_desc_order", description="id")
   private RelativeLayout descOrderLayout;
   
    @Binding(name="lib_theme_detail_refresh", description="id")
   private RelativeLayout refreshLayout;
   
    @Binding(name="lib_top_more_linearlayout", description="id")
   private LinearLayout topMoreLinear;
   
    @Binding(name="lib_top_more_framelayout", description="id")
   FrameLayout topMoreFrame;
   
    @Binding(name="lib_top_more_layout", description="id")
   private View topMoreTrigger;
   
    @Binding(name="lib_title", description="id")
    private TextView titleView;
   
    @Binding(name="lib_goback", description="id")
    private TextView goBackButton;
    
    @Binding(name="lib_desc_order_textview", description="id")
   TextView descOrderText;
   
    @Binding(name="lib_theme_detail_collect", description="id")
   private RelativeLayout collectLayout;
    
    ReplyTask replyTask;
   
    /**
     * Page last rendered, starting at 1; a next-page link requests currentPage + 1.
     */
    private int currentPage = 1;
   
   /**
    * Page count reported by the server, clamped to at least 1.
    */
   private int maxPage;
   
    /**
     * When true, onPageFinished scrolls to the end once the page has a height. Set after a reply
     * and cleared by message 100.
     */
    private boolean scrollAfterLoad = false;
   
    private Timer timer = new Timer();
   
    // Leaves the screen on the UI thread, scheduled when no comments could be loaded
    private TimerTask goBackTask = new TimerTask() {
      @Override
      public void run() {
         handler.post(new Runnable() {
            
            @Override
            public void run() {
               goBack();
            }
         });
      }
   };
   
    // Message 100 scrolls the comment page down
    private Handler handler = new Handler(new Handler.Callback() {
      
      @Override
      public boolean handleMessage(Message msg) {
         switch (msg.what) {
        case 100:
           // pageDown(true) jumps to the bottom of the page, where a new reply is shown.
           commentWebView.pageDown(true);
           // Clearing the flag keeps later page loads from scrolling down again.
           scrollAfterLoad = false;
           break;

        default:
           break;
        }
         return false;
      }
   });

   /**
    * Stays null unless set from outside; checkReplyLength then fills in defaults of 10 to 10000
    * bytes.
    */
   private ReplyLimit replyLimit;

    /**
     * Photo panel state, saved before a configuration change and restored afterwards.
     */
    private boolean savedImageSelected;

    private String savedReplyText = "";

    /**
     * Set after a successful reply so that leaving the screen sets activity result 4.
     */
    private boolean replied;
   
   /**
    * Pushes a block of comment HTML into the page already loaded by setting the script variables
    * page, maxPage and data and then calling setdata. The data goes inside a single-quoted
    * JavaScript string literal, so line breaks are removed and characters escaped first.
    */
   private void renderPage(int page, int maxPage, String data){
      // A raw line break inside the quoted literal would end the script statement, so CR, LF and
      // backspace are removed.
      data = data.replace("\r", "").replace("\n", "").replace("\b", "");
      // Backslashes must be doubled before quotes are escaped; in the other order the backslash
      // added before each quote would be doubled too. Example: it's becomes it\'s, and a single
      // backslash becomes two.
      data = data.replace("\\", "\\\\").replace("\'", "\\'");
      
      runJavascript(String.format("javascript:page=%d", page));
      runJavascript(String.format("javascript:maxPage=%d", maxPage));
      runJavascript(String.format("javascript:data=\'%s\'", data));
      runJavascript("javascript:setdata(true)");
   }

   /**
    * With accumulated true (after a reply) the given comments are numbered from 0, added to the
    * current page, and a scroll to the bottom is queued 500 ms later. Otherwise page 1 loads a
    * full HTML document and any later page adds only its new comments.
    */
   private void showComments(List<Comment> comments, boolean accumulated){
      if (accumulated) {
         String html = commentHtmlBuilder.buildCommentsHtml(comments, 0);
         renderPage(currentPage, maxPage, html);
         handler.sendEmptyMessageDelayed(100, 500);
         
      }else{
         if (currentPage == 1) {
            // Builds the full document for page 1; an empty result leaves the WebView and title as
            // they were.
            String html = commentHtmlBuilder.buildHtml(comments, maxPage);
            if (!TextUtils.isEmpty(html)) {
               commentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",null);
               titleView.setText(section.getForumName());
            }
         }else{
            // comments already holds the new page, so the start index is the count before it.
            // Example: 20 old plus 10 new gives 30, and numbering starts at 20.
            String html = commentHtmlBuilder.buildCommentsHtml(comments, this.comments.size() - comments.size());
            renderPage(currentPage, maxPage, html);
         }
      }
   }
   
   /**
    * Updates the badge first, then redraws the photo strip, scrolling it when scrollTo is true.
    */
   private void refreshPhotoLayout(boolean scrollTo){
      updatePhotoCount();
      photoSelectView.refreshLayout(scrollTo);
   }
   
   /**
    * Opens or closes the photo panel to match the camera button's selected state. The keyboard is
    * hidden when the panel opens so the two don't overlap.
    */
   final void resetPhotoLayout(){
      if (cameraView.isSelected()) {
         hiddenInputKeyboard();
      }
      photoSelectView.resetLayout(cameraView);
      updatePhotoCount();
   }
   
   /**
    * Checks the trimmed reply text against the length limits, showing a toast and returning false
    * when the text is empty or out of range. Length counts GBK bytes, not characters.
    */
   private boolean checkReplyLength(String replyStr){
      if (TextUtils.isEmpty(replyStr)) {
         ToastUtil.show(mContext, getResString("ThemeDetailFragment_13"));
         return false;
      }else {
         if (replyLimit==null) {
            replyLimit = new ReplyLimit();
            replyLimit.setMaxpostsize(10000);
            replyLimit.setMinpostsize(10);
         }
         try {
            // In GBK an ASCII letter is one byte and a Chinese character two. So with the default
            // minimum of 10, five Chinese characters pass and the five-letter text hello fails.
            byte[] bb = replyStr.getBytes("GBK");
            int length = bb.length;
            if (length<replyLimit.getMinpostsize()) {
               ToastUtil.show(mContext, String.format(getResString("ThemeDetailFragment_11"), replyLimit.getMinpostsize()));
               return false;
            }else if(length>replyLimit.getMaxpostsize()){
               ToastUtil.show(mContext, String.format(getResString("ThemeDetailFragment_12"), replyLimit.getMaxpostsize()));
               return false;
            }
            return true;
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }
      // Also reached when GBK encoding is not available, which blocks the reply.
      return false;
   }
   
   /**
    * INVISIBLE rather than GONE keeps the badge's space in the layout when no photos are chosen.
    */
   private void updatePhotoCount(){
      if (selectedPhotos.size()>0) {
         photoNumTips.setVisibility(View.VISIBLE);
         photoNumTips.setText(""+selectedPhotos.size());
      }else{
         photoNumTips.setVisibility(View.INVISIBLE);
      }
   }
   
    /**
     * Uploads the chosen photos, then sends the reply, in the background. On success the new
     * comment is added to the page and the input is cleared.
     */
    final class ReplyTask extends ForumResultTask{
      private ArrayList<Comment> replyComments;
      
      private String replyContent;
      
      public ReplyTask(String content) {
         super(mContext, getResString("ThemeDetailFragment_14"));
         replyContent = content;
      }
      
      @Override
      protected Object doInBackground(Object[] params) {
         ApiClient api = new ApiClient(mContext);
         int commentId = 0;
         // A positive index replies to that comment; 0 or below leaves commentId at 0.
         if (replyIndex>0) {
            commentId = comments.get(replyIndex).getCommentId();
         }
         ArrayList<Integer> attachmentIds = new ArrayList<Integer>();
         if (photoPicker.getSelectedItems()!=null && !photoPicker.getSelectedItems().isEmpty()) {
            // Photos are uploaded one at a time before the reply. Only uploads with code 0 and a
            // positive attachment id are attached; failed ones are dropped and the reply is still
            // sent.
            for(GalleryItem photo:photoPicker.getSelectedItems()){
               ForumBaseResult<ImageUploadResult> uploadResult = api.uploadForumImage(photo.getFilePath());
               if (uploadResult.getCode()==0) {
                  ImageUploadResult uploadContent = uploadResult.getContent();
                  if (uploadContent!=null && uploadContent.getAttachmentId()>0) {
                     attachmentIds.add(uploadContent.getAttachmentId());
                  }
               }
            }
         }
         return api.sendReply(theme.getId(), replyContent, commentId, attachmentIds);
      }
      
   
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // The field keeps this task so the reply button starts no other task while this one is
         // still running.
         replyTask = this;
      }
      

      @Override
      protected void handleResult(ForumBaseResult result) {
         super.handleResult(result);
         // Every finished task frees the reply button, whatever the result.
         replyTask = null;
      }

      @Override
      protected void onSuccess(ForumBaseResult result) {
         // When the server returns no comment, replyComments is not filled here.
         Comment comment = (Comment) result.getContent();
         if (comment!=null) {
            comment.setReply(true);
            replyComments = new ArrayList<Comment>();
            replyComments.add(comment);
         }
         // Set before rendering, so a page that finishes loading afterwards still scrolls to the
         // new reply.
         scrollAfterLoad = true;
         showComments(replyComments, true);
         resetReplyInput();
         ToastUtil.show(mContext, getResString("ThemeDetailFragment_16"));
         replied = true;
      }
      
      @Override
        protected void onFailure(ForumBaseResult result) {
            // Only code 101245 clears the input and shows the server message; for other failure
            // codes the draft stays in place.
            if (result.getCode() == 101245) {
                resetReplyInput();
                ToastUtil.show(mContext, result.getMessage());
            }
        }

      
      /**
       * Resets the reply target to the thread, clears the text and photos, and closes the photo
       * panel.
       */
      private void resetReplyInput() {
         replyIndex = 0;
         replyEdit.setHint(getResString("ThemeDetailFragment_7"));
         replyEdit.setText("");
         selectedPhotos.clear();
         cameraView.setSelected(false);
         resetPhotoLayout();
      }
   }
    
   /**
    * Fetches comments for the thread. The one-argument constructor reloads from the start; the
    * two-argument one fetches the page after the last loaded comment. If nothing ends up loaded,
    * the screen is left half a second later.
    */
   final class PageLoadTask extends ForumResultTask{
      private List<Comment> pageComments;
   
      private int page = 1;
   
      private boolean ascending;
   
      private boolean reload;
   
      public PageLoadTask(int page, boolean ascending) {
         super(mContext, getResString("ThemeDetailFragment_19"));
         this.page = page;
         this.ascending = ascending;
         reload = false;
      }
   
      /**
       * Reload form: page stays 1 and the existing list will be replaced.
       */
      public PageLoadTask(boolean ascending) {
         super(mContext, getResString("ThemeDetailFragment_19"));
         this.ascending = ascending;
         reload = true;
      }
   
      @Override
      protected Object doInBackground(Object[] params) {
         ForumBaseResult<ThemeDetail> result = null;
         ApiClient api = new ApiClient(mContext);
         if (reload) {
            result = api.getThreadDetail(theme.getId(), ascending, null);
         }else{
            // The next page is requested relative to the last loaded comment. With no comments
            // loaded, no request is made and null is returned.
            if (comments!=null && !comments.isEmpty()) {
               Comment lastComment = comments.get(comments.size()-1);
               result = api.getThreadDetail(theme.getId(), ascending, lastComment);
            }
         }
         return result;
      }
   
      @Override
      protected void onSuccess(ForumBaseResult result) {
         ThemeDetail detail = (ThemeDetail) result.getContent();
         theme.setTitle(detail.getSubject());
         pageComments = detail.getPostList();
         // When the screen was opened without a section, one is built from the forum id and name
         // in the reply, so the title can be shown.
         if (section==null) {
            Section forum = new Section();
            forum.setForumId(detail.getForumId());
            forum.setForumName(detail.getForumName());
            section = forum;
         }
         maxPage = detail.getMaxPage();
         if (maxPage<=0) {
            maxPage = 1;
         }
         // A next page is appended, while a reload replaces the list, so positions in comments
         // match the indexes the HTML uses.
         if (!reload) {
            comments.addAll(pageComments);
         }else{
            comments = pageComments;
         }
         if (comments==null || comments.isEmpty()) {
            scheduleGoBack();
         }else{
            // currentPage changes only after comments arrive, so a failed load leaves the
            // next-page number unchanged.
            currentPage = page;
            showComments(pageComments, false);
         }
      }
   
      @Override
      protected void onDialogCancel() {
         scheduleGoBack();
      }
      
      /**
       * Leaves only if nothing has been loaded; a failed next-page request keeps the comments
       * already shown.
       */
      private void scheduleGoBack(){
         if (comments==null || comments.isEmpty()) {
            timer.schedule(goBackTask, 500);
         }
      }
   
      /**
       * Cancels the task if the activity is gone or finishing. When offline, it also cancels and
       * schedules a leave in case no comments have loaded.
       */
      @Override
      protected boolean checkNetwork() {
         if (getActivity()==null || getActivity().isFinishing()) {
            cancel(true);
            return true;
         }else if(!NetworkUtil2.getInstance(mContext).isNetworkAvailable()){
            cancel(true);
            scheduleGoBack();
            return true;
         }else{
            return super.checkNetwork();
         }
      }
   
      @Override
      protected void onFailure(ForumBaseResult result) {
         super.onFailure(result);
         scheduleGoBack();
      }
   }
   
   /**
    * Adds this thread to the user's favorites and shows a toast on success.
    */
   final class ThemeFavoriteTask extends ForumResultTask{

      private ThemeFavoriteTask() {
         super(mContext, getResString("ThemeDetailFragment_17"));
      }
      
      

      @Override
      protected Object doInBackground(Object[] params) {
         ApiClient apiClient = new ApiClient(mContext);
         return apiClient.favoriteThread(theme.getId());
      }



      @Override
      protected void onSuccess(ForumBaseResult result) {
         ToastUtil.show(mContext, getResString("ThemeDetailFragment_18"));
      }
      
   }
   
   /**
    * Shows the progress bar while a page loads and handles every link clicked in the page.
    * Returning true from shouldOverrideUrlLoading keeps the WebView from navigating itself.
    */
   private final class ThemeWebClient extends WebViewClient{

      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         progressBar.setVisibility(View.INVISIBLE);
         if (scrollAfterLoad) {
            // Waits until the page has a height before scrolling down
            commentWebView.post(new Runnable() {
               
               @Override
               public void run() {
                  // Polls every 200 ms on the UI thread (a WebView throws when it is called from
                  // another thread) until the WebView reports a content height, because scrolling
                  // an empty page does nothing.
                  if (commentWebView.getContentHeight() == 0) {
                     commentWebView.postDelayed(this, 200);
                     return;
                  }
                  handler.sendEmptyMessageDelayed(100, 500);
               }
            });
         }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
         progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         try {
            // Decoding first lets the index patterns match links whose characters were
            // percent-encoded.
            url= URLDecoder.decode(url,"utf-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
         if (url.contains("http://replyindex=")) {
            String replyIndexStr;
            try {
               // The lookbehind takes the number right after replyindex=, with an optional minus
               // sign.
               replyIndexStr = StringUtil2.matchFirst("(?<=http://replyindex=)-?\\d+(?>=/)?", url);
               replyIndex = Integer.parseInt(replyIndexStr);
               if (replyIndex>0) {
                  // The hint shows the floor number of the target comment; the keyboard opens so
                  // the reply can be typed at once.
                  replyEdit.setHint(String.format(getResString("ThemeDetailFragment_6"), comments.get(replyIndex).getFloorNumber()));
               }else{
                  replyEdit.setHint(getResString("ThemeDetailFragment_7"));
               }
               replyEdit.requestFocus();
               mInputMethodManager.showSoftInput(replyEdit, 0);
            } catch (NumberFormatException e) {
               Logger.info("ThemeDetailFragment", "error when try to jump to url:" + url + "\n, error:" + e.getMessage());
               Toast.makeText(mContext, getResString("ThemeDetailFragment_8"), Toast.LENGTH_SHORT).show();
            }
         }else if (url.contains("http://imageindex=")){
            try {
               String replyIndexStr = StringUtil2.matchFirst("(?<=http://imageindex=)-?\\d+(?>=/)?", url);
               int imageIndex = Integer.parseInt(replyIndexStr);
               Bundle bundle = new Bundle();
               // A negative index opens the signed-in user's profile; any other value opens the
               // profile of the author of that comment.
               if (imageIndex<0) {
                  bundle.putLong("uid", mCorePlatform.getAccount(mContext).getUserId());
               }else{
                  bundle.putLong("uid", comments.get(imageIndex).getAuthorId());
               }
               switchFragment(UserProfileFragment.class, bundle);
            } catch (NumberFormatException e) {
               Logger.info("ThemeDetailFragment", "error when try to jump to url:" + url + "\n, error:" + e.getMessage());
               Toast.makeText(mContext, getResString("ThemeDetailFragment_8"), Toast.LENGTH_SHORT).show();
            }
         }else if (url.contains("type=nextpage")) {
            new PageLoadTask(currentPage + 1, ascending).execute();
         }else if (url.contains("http://imageurl=")) {
            // Everything after the first '=' is taken as the image address and opened in the
            // network-photo preview.
            String imagePath = url.substring(url.indexOf('=') + 1);
            Bundle bundle = ImagePreviewFragment.createArguments(ImagePreviewFragment.PhotoType.NET_PHOTO);
            bundle.putString("BITMAP_PATH", imagePath);
            switchFragment(ImagePreviewFragment.class, bundle);
         }else  if (url.contains("http://")) {
            // Any other web link is opened in an outside app through ACTION_VIEW.
            Uri uri = Uri.parse(url);
            Intent intent= new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
         }
         return true;
      }
   }
   
   /**
    * Shows page alert and confirm messages in native dialogs.
    */
   private final class ThemeChromeClient extends WebChromeClient{
   
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
         builder.setTitle(getResString("ThemeDetailFragment_9"))
         .setMessage(message)
         .setPositiveButton(getResString("ThemeDetailFragment_11"), null);
         AlertDialog dialog = builder.create();
         dialog.show();
         // The alert is confirmed at once, so the script goes on without waiting for the dialog.
         result.confirm();
         return true;
      }
         
      @Override
      public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
         new AlertDialog.Builder(mContext)
         .setTitle(getResString("ThemeDetailFragment_9"))
         .setMessage(message)
         .setPositiveButton(getResString("ThemeDetailFragment_10"), new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
               }
            });
         return super.onJsConfirm(view, url, message, result);
      }
         
      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
         return super.onJsPrompt(view, url, message, defaultValue, result);
      }
       
         
        
   }

   /**
    * Slides the top menu in from the upper right, or back out, over 300 ms. inAnim moves from one
    * width right and one height up to its place; outAnim does the reverse.
    */
   protected final void toggleTopMore() {
      TranslateAnimation inAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
      inAnim.setDuration(300);
      TranslateAnimation outAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
      outAnim.setDuration(300);
      
      // GONE and INVISIBLE both count as hidden, so either state opens the menu.
      if (topMoreFrame.getVisibility() == View.GONE || topMoreFrame.getVisibility() == View.INVISIBLE) {
         topMoreFrame.setVisibility(View.VISIBLE);
         topMoreLinear.startAnimation(inAnim);
      }else {
         topMoreFrame.setVisibility(View.GONE);
         topMoreLinear.startAnimation(outAnim);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Picker results are used only when the user confirmed; the strip then scrolls to show the
      // new photos.
      if (resultCode==Activity.RESULT_OK) {
         photoPicker.handleResult(requestCode, data);
         refreshPhotoLayout(true);
      }
   }

   @Override
   public void onBackPressed() {
      // An open menu is closed first, and back does nothing more.
      if (topMoreFrame.getVisibility()==View.VISIBLE) {
         topMoreFrame.setVisibility(View.GONE);
      } else {
         boolean hasContent;
         if (cameraView.isSelected()) {
            // With the photo panel open, a draft means more than one selected photo or non-empty
            // text; with it closed, any photo or any text counts.
            hasContent = selectedPhotos != null && 
                  selectedPhotos.size() > 1 ||
                  !TextUtils.isEmpty(replyEdit.getText().toString());
         } else {
            hasContent = selectedPhotos != null && 
                  !selectedPhotos.isEmpty() ||
                  !TextUtils.isEmpty(replyEdit.getText().toString());
         }
         if (hasContent) {
            // Result 4 is set before the confirm dialog, so the caller gets it however the dialog
            // ends.
            if (replied) {
                getActivity().setResult(4);
            }
            showConfirmDialog(getResString("ThemeDetailFragment_20"));
            return;
        }
        if (replied) {
            getActivity().setResult(4);
        }
        goBack();
      }
   }

   @Override
   protected void onInitData() {
      // Reads the section and thread passed in the arguments, then creates the HTML builder, the
      // photo picker and the adapter showing the picker's selection.
      setIsSameLayoutBetweenLandAndPort(false);
      if (getArguments()!=null) {
         section = getArguments().getParcelable("subject");
         theme = getArguments().getParcelable("theme");
         theme = Theme.newTheme(theme);
      }
      commentHtmlBuilder = new ThreadHtmlBuilder(mContext, theme, mCorePlatform);
       photoPicker = new PhotoPicker(mContext);
       photoAdapter = new GalleryAdapter2(mContext, photoPicker.getSelectedItems());
       selectedPhotos = photoPicker.getSelectedItems();

   }
   

   @Override
   protected void onInitRequest() {
      super.onInitRequest();
      // Starts the first load, a full reload in the current order.
      new PageLoadTask(ascending).execute();
   }

   @Override
   protected View onInitView(View content) {
      // Inflates the layout and fills the @Binding fields by their id names, then turns on
      // JavaScript, which the page needs for paging and for replies to appear. The listeners are
      // attached afterwards.
      LayoutInflater layoutInflater = mActivity.getLayoutInflater();
      View view = layoutInflater.inflate(getResId("lib_fragment_theme_detail", "layout"), null);
      ViewInjector.inject(this, view);
      topMoreFrame.setVisibility(View.GONE);
      commentWebView.getSettings().setJavaScriptEnabled(true);
      commentWebView.setWebViewClient(new ThemeWebClient());
      commentWebView.setWebChromeClient(new ThemeChromeClient());
      
      // A swipe starting within the left third of the screen width counts as going back, for
      // example 360 px on a 1080 px display.
      commentWebView.setGobackWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth()/3);
      commentWebView.setGoBackListener(new CustomWebView.IGoBackListener() {
         
         @Override
         public void finish() {
            onBackPressed();
         }
      });
      commentWebView.setScrollListener( new CustomWebView.IScrollListener() {
         
         @Override
         public void onScroll() {
            hiddenInputKeyboard();
         }
      });
      commentWebView.setOnClickListener( new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            hiddenInputKeyboard();
         }
      });
      
      photoAdapter.setOnItemClickListener(new GalleryAdapter2.GalleryItemClickListener() {
         
         @Override
         public void onItemClick(int index) {
            // Tapping a photo in the adapter removes it; the strip is refreshed without scrolling.
            selectedPhotos.remove(index);
            refreshPhotoLayout(false);
         }
      });
      photoSelectView.setAdapter(photoAdapter);
      photoSelectView.setPhotoSelectListener(photoPicker);
      photoSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {
              GalleryItem photo = photoPicker.getSelectedItems().get(position);
              if (photo != null) {
                  Bundle bundle = new Bundle();
                  bundle.putString("BITMAP_PATH", selectedPhotos.get(position).getFilePath());
                  switchFragment(ImagePreviewFragment.class, bundle);
              }
          }
      });
      goBackButton.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            onBackPressed();
         }
      });
      refreshLayout.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            // Refresh resets the reply target, because a reload can change which comment sits at
            // each index.
            replyIndex = 0;
            replyEdit.setHint(getResString("ThemeDetailFragment_7"));
            new PageLoadTask(ascending).execute();
            topMoreFrame.setVisibility(View.GONE);
         }
      });
      topMoreTrigger.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            toggleTopMore();
         }
      });
      
      cameraView.setOnClickListener( new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            cameraView.setSelected(!cameraView.isSelected());
            resetPhotoLayout();
         }
      });
   
      replyButton.setOnClickListener(new View.OnClickListener() {
   
         @Override
         public void onClick(View v) {
            // Offline taps are ignored silently. A reply is sent only if the text passes the
            // length check, no earlier reply task is still running, and comments have loaded.
            if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
               return;
            }
            String replyStr = replyEdit.getText().toString().trim();
            if (checkReplyLength(replyStr)) {
               if (replyTask==null || replyTask.isCancelled()) {
                  // Without loaded comments there is no thread to reply to, so a toast is shown.
                  if (comments==null || comments.isEmpty()) {
                     ToastUtil.show(mContext, getResString("ThemeDetailFragment_no_themes"));
                  }else {
                     replyTask = new ReplyTask(replyStr);
                     replyTask.execute();
                  }
               }
            }
         }
      });
      topMoreFrame.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            topMoreFrame.setVisibility(View.GONE);
         }
      });
      collectLayout.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            // Offline, the menu still closes but no request is made.
            if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
               new ThemeFavoriteTask().execute();
            }
            topMoreFrame.setVisibility(View.GONE);
         }
      });
      descOrderLayout.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            // The order change reloads the list, so the reply target is reset first.
            replyIndex = 0;
            replyEdit.setHint(getResString("ThemeDetailFragment_7"));
            // The order flips only when online, so the label and the loaded list keep the same
            // order.
            if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
               ascending = !ascending;
               if (ascending) {
                  descOrderText.setText(getResString("ThemeDetailFragment_3"));
               }else{
                  descOrderText.setText(getResString("ThemeDetailFragment_4"));
               }
               new PageLoadTask(ascending).execute();
            }
            topMoreFrame.setVisibility(View.GONE);
         }
      });
      return view;
   }

   @Override
   protected void restoreDataFromLastConfiguration() {
      replyEdit.setText(savedReplyText);
      int page = currentPage;
      currentPage = 1;
      showComments(comments, false);
      currentPage = page;
      cameraView.setSelected(savedImageSelected);
      resetPhotoLayout();
   }

   @Override
   protected void saveDataBeforeConfigurationChanged() {
      // Called before the configuration change, so the panel state and the draft text survive the
      // rebuild.
      savedImageSelected = cameraView.isSelected();
      savedReplyText = replyEdit.getText().toString();
   }
   
   @SuppressLint("NewApi")
   private void runJavascript(String command){
      if (Build.VERSION.SDK_INT < 19) {
         commentWebView.loadUrl(command);
         
      }else{
         commentWebView.evaluateJavascript(command, null);
      }
   }
}
