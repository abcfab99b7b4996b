/*
 * Shows the image URLs carried by a serialized ImageInfo extra as full-screen, zoomable pages that
 * can be swiped through, with an optional side drawer that lists numbered thumbnails for jumping
 * between pages. onCreate builds two lists from the same URLs in the same order: urlList feeds the
 * ViewPager adapter that loads each full image, and pagesList feeds the drawer's list adapter. The
 * shared field CurrPage holds the 1-based current page; page-change callbacks write it, and the
 * drawer's click and close callbacks read it to move the pager. The page count against
 * minNavigationPage, and whether a FileInfo extra was passed, choose between a compact mode and a
 * drawer mode, and image taps behave differently in each.
 */
package custom;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import application.UIApplication;
import application.UIHttpURL;

import com.example.menhoo.menhoolibrary.R;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.io.FileUtils;
import com.example.menhoo.toollibrary.common.utils.SdCardUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.viewpagerindicator.CirclePageIndicator;

import frame.UIActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.FileInfo;
import model.ImageInfo;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The window is made full screen and title-less in beforeOnCreate, because Android requires
 * requestWindowFeature to run before any content view is set.
 */
public class ScaleImagesActivity extends UIActivity {
	
	/**
	 * Page-count limit for the compact mode. With no FileInfo, 9 pages stay compact with a dot
	 * indicator, while 10 pages switch to the numbered drawer list.
	 */
	private int minNavigationPage   = 9;            //多此页面时显示底部多路目录
	
	/**
	 * Flipped by image taps only in drawer mode; in compact mode the title bar is hidden outright
	 * and this flag is not read.
	 */
	boolean isTitlebarShown = true;                 //标题栏是否显示
	
	DrawerLayout           main_dl;
	FrameLayout            main_fl_drawer;
	LinearLayout           linearLayoutMainPage;
	LinearLayout           linearLayoutTitlebar;
	ListView               listView;
	ImageButton            button;
	LinearLayout           titlebar_layout_custom_cnx;
	TextView               titlebar_tv_title_text;
	ImageButton            titlebar_btn_back;
	TextView               titlebar_tv_title_subtext;
	
	/*页面适配器对象**/
	ScalePagesAdapter spAdapter = null;                //页面适配器
	/**
	 * One model per URL, in urlList order, with Page numbered from 1.
	 */
	List<ScalePageModel>   pagesList;                  //图片名称目录
	
	/**
	 * Optional; when present it forces drawer mode whatever the page count.
	 */
	private FileInfo  fileInfo  = null;                //引用文件对象
	/**
	 * Required; without it the activity finishes during onCreate.
	 */
	private ImageInfo imageInfo = null;                //引用图片对象
	
	List<String>       urlList;
	/**
	 * Number of URLs, used as the page total in the counter text and in the mode test.
	 */
	int                DocPages;
	CirclePageIndicator indicator;
	ViewPager mViewPager;                     //页面容器
	/**
	 * 1-based, while ViewPager positions are 0-based, so every hand-off between them adds or
	 * subtracts 1.
	 */
	int CurrPage = 1;                         //当前页
	
	public FileInfo getFileInfo(){ 
		return this.fileInfo;
	}
	
	public ImageInfo getImageInfo(){
		return this.imageInfo;
	}
	
	/**
	 * Gives other code the title bar's custom container; it is null until onCreate has looked it
	 * up.
	 */
	public LinearLayout getRightCustom(){
		return titlebar_layout_custom_cnx;
	}
	
	@Override
	public void beforeOnCreate(){
		super.beforeOnCreate();
		// Android requires this call before content is added, so it must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	}
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        // A missing or wrongly typed extra is swallowed and leaves fileInfo null, which only
        // matters for choosing the mode.
        try{
        	fileInfo  = (FileInfo)getIntent().getExtras().getSerializable("fileInfo");
        }catch(Exception e){}
        
        // If the extra is absent, getSerializable yields null without throwing, and the null
        // imageInfo then throws in the next block, which finishes the activity without a toast.
        try{
        	imageInfo  = (ImageInfo)getIntent().getExtras().getSerializable("imageInfo");
        }catch(Exception e){
        	MessageUtil.showShortToast(this, "打开图片失败");
        	this.finish();
        	return;
        }
		
		// Any failure while copying the URLs, such as a null urls array, finishes the activity.
		// Page numbers are i+1, so three URLs become pages 1, 2 and 3.
		try{
			/*初始化文件信息数据*/
			DocPages  = imageInfo.urls.length;
			urlList = new ArrayList<String>();
			pagesList = new ArrayList<ScalePageModel>();
			for(int i=0; i<imageInfo.urls.length; i++){
				String sUrl    =  imageInfo.urls[i];
				urlList.add(sUrl);
				ScalePageModel spm = new ScalePageModel();
				spm.Page = i+1;
				spm.Name = imageInfo.title;
				spm.Url  = sUrl;
				pagesList.add(spm);
			}
		}catch(Exception e){
			this.finish();
			return;
		}
		
		// curIndex is read as a 1-based page and clamped. For example, 12 with 9 pages gives 9,
		// and 0 or -3 gives 1.
		try{
			CurrPage   =  imageInfo.curIndex;
			
			/*校验参数合法性*/
			if(CurrPage > DocPages){
				CurrPage = DocPages;
			}else if(CurrPage <= 0){
				CurrPage = 1;
			}
		}catch(Exception e){CurrPage = 1;}
		
        setContentView(R.layout.activity_scale_images);
        setTitleDisplay(false);
        
        /*初始化控件*/
        titlebar_layout_custom_cnx  = (LinearLayout)findViewById(R.id.titlebar_layout_custom_cnx);
        titlebar_tv_title_text      = (TextView)findViewById(R.id.titlebar_tv_title_text);
        // A null title shows as empty text.
        titlebar_tv_title_text.setText(imageInfo.title!=null?imageInfo.title:"");
        titlebar_tv_title_subtext   = (TextView)findViewById(R.id.titlebar_tv_title_subtext);
        // The page-counter text also works as a back button, the same as the back arrow below.
        titlebar_tv_title_subtext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				VibrateUtil.vibrateShot(ScaleImagesActivity.this);
			}
		});
        titlebar_btn_back           = (ImageButton)findViewById(R.id.titlebar_btn_back);
        
        main_dl               = (DrawerLayout)findViewById(R.id.main_dl);
        linearLayoutMainPage  = (LinearLayout)findViewById(R.id.linearLayoutMainPage);
        linearLayoutTitlebar  = (LinearLayout)findViewById(R.id.linearLayoutTitlebar);
        listView              = (ListView)findViewById(R.id.listView);
        main_fl_drawer        = (FrameLayout)findViewById(R.id.main_fl_drawer);
		button                = (ImageButton)findViewById(R.id.button);
		
		titlebar_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				VibrateUtil.vibrateShot(ScaleImagesActivity.this);
			}
		});
        
		// Opens the thumbnail drawer; this button is hidden whenever the drawer is locked.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main_dl.openDrawer(main_fl_drawer);
			}
		});
        
        // The indicator starts hidden and is shown only in compact mode with more than one page.
        indicator  = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setVisibility(View.GONE);
        // The pager is created in code and added to the main page container, not inflated from the
        // layout.
        mViewPager = new HackyViewPager(this);
        linearLayoutMainPage.addView(mViewPager);
        mViewPager.setAdapter(new ScaleImagePagerAdapter(urlList));
        // Keeps one page on each side of the current one alive, so at most three full-size pages
        // are inflated at a time.
        mViewPager.setOffscreenPageLimit(1);
        
        /*初始化图片适配器*/
        if(DocPages <= this.minNavigationPage && fileInfo==null){
        	// A single page has nothing to navigate, so the drawer is locked, its button and the
        	// title bar are hidden, and the pager stays on item 0.
        	if(DocPages==1){
	        	main_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); 
	        	titlebar_tv_title_subtext.setText("");
	        	button.setVisibility(View.GONE);
	        	linearLayoutTitlebar.setVisibility(View.GONE);
        	}else{
        		// Here the indicator is the only thing watching page changes, so CurrPage and the
        		// counter are not updated on swipes in this mode.
        		indicator.setVisibility(View.VISIBLE);
        		indicator.setViewPager(mViewPager);
        		mViewPager.setCurrentItem(CurrPage-1, false);
        		main_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); 
	        	titlebar_tv_title_subtext.setText("");
	        	button.setVisibility(View.GONE);
	        	linearLayoutTitlebar.setVisibility(View.GONE);
        	}
		}else{
			// Drawer mode: the list shows one numbered thumbnail per page and highlights the
			// current one.
			spAdapter = new ScalePagesAdapter(pagesList);
			listView.setAdapter(spAdapter);
	        listView.setOnScrollListener(new PauseOnScrollListener(getBitmapLoader(), true, true));
	        listView.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int pos, long arg3) {
					// The click only records the target page; the pager moves once the drawer has
					// finished closing. A new drawer listener replaces the old one on each click.
					// Clicking the item for page 4 ends with pager item 3.
					ScalePageModel item = (ScalePageModel)(parent.getAdapter().getItem(pos));
					CurrPage = item.Page;
					main_dl.setDrawerListener(new DrawerLayout.DrawerListener() {
						
						@Override
						public void onDrawerStateChanged(int arg0) {
						}
						
						@Override
						public void onDrawerSlide(View arg0, float arg1) {
						}
						
						@Override
						public void onDrawerOpened(View arg0) {
						}
						
						@Override
						public void onDrawerClosed(View arg0) {
							mViewPager.setCurrentItem(CurrPage-1, false);
						} 
					});
					main_dl.closeDrawer(main_fl_drawer);
				}
			});
	        
	        // Keeps CurrPage, the counter and the list highlight in step with swipes. For pos 0
	        // the counter reads 1/DocPages.
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pos) {
					CurrPage     = pos+1;
			        titlebar_tv_title_subtext.setText(CurrPage + "/" + DocPages);
					// Same test as the drawer-mode choice in onCreate, so it holds whenever this
					// listener is installed.
					if(DocPages > minNavigationPage || fileInfo!=null){
						if(spAdapter!=null && listView!=null){
							spAdapter.selectItme(pos);
							// Scrolls so the row before the current one stays visible above it;
							// pos 5 selects row 4, and pos 0 stays at 0 rather than -1.
							listView.setSelection(pos==0?pos:pos-1);
						}
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	        // When CurrPage is 1 the pager is already on item 0 and reports no page selection, so
	        // the highlight and counter are set explicitly below for the first display.
	        mViewPager.setCurrentItem(CurrPage-1, false);		
	        spAdapter.selectItme(CurrPage-1);
	        
	        /*生成标题栏显示信息*/
			if(CurrPage==1 && DocPages==1){
				titlebar_tv_title_subtext.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				main_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); 
			}else{
				titlebar_tv_title_subtext.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
			}
	        // Initial counter text, for example 3/12 when opened on the third of twelve pages.
	        titlebar_tv_title_subtext.setText(CurrPage + "/" + DocPages);
		}
    }
    
    /**
     * Back closes an open drawer first; only a second back leaves the screen, with the scale exit
     * animation.
     */
    @Override
    public void onBackPressed() {
    	if(main_dl.isDrawerOpen(main_fl_drawer)){
    		main_dl.closeDrawer(main_fl_drawer);
    	}else{
	    	super.onBackPressed();
	    	overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
    	}
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }
    
    /**
     * Pager adapter that inflates one page view per URL on demand and removes it in destroyItem.
     * Because instantiateItem returns the view itself as the key, isViewFromObject can compare by
     * identity.
     */
    class ScaleImagePagerAdapter extends PagerAdapter{
    	List<String> data;
    	 
    	public ScaleImagePagerAdapter(List<String> list){
    		data = list;
    	}
    	
		@Override
		public int getCount() {
			// A null or empty list gives zero pages.
			return data!=null && data.size()>0?data.size():0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public String getItem(int position){
			return data!=null?data.get(position):null;
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The page's views are captured in final locals so the tap, retry and load callbacks
			// all act on this page only.
			final String url = getItem(position);
			View convertView = null;
			LayoutInflater mInflater = getLayoutInflater();
			convertView = mInflater.inflate(R.layout.adapter_scale_image_viewpager_item, null);
			
			final PhotoView photoView = (PhotoView)convertView.findViewById(R.id.iv_photo);
			// In compact mode a tap closes the viewer; in drawer mode it shows or hides the title
			// bar.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					if(DocPages <= minNavigationPage && fileInfo==null){
						onBackPressed();
						VibrateUtil.vibrateShot(ScaleImagesActivity.this);
					}else{
						isTitlebarShown = !isTitlebarShown;
						if(isTitlebarShown){
							linearLayoutTitlebar.setVisibility(View.VISIBLE);
						}else{
							linearLayoutTitlebar.setVisibility(View.GONE);
						}
					}
				}
			});
			
			final ProgressView progressBanner = (ProgressView)convertView.findViewById(R.id.progressBanner);
			final LinearLayout linearLayoutError = (LinearLayout)convertView.findViewById(R.id.linearLayoutError);
			android.widget.Button buttonError = (android.widget.Button)convertView.findViewById(R.id.buttonError);
			// Retry calls displayImage again with an extra androidTime entry set to the current
			// time in milliseconds, so each retry passes a different parameter map.
			buttonError.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String,String> map = new HashMap<String, String>();
					map.put("androidTime", new Date().getTime()+"");
					displayImage(UIHttpURL.getWebSiteFullUrl(url, map), photoView, progressBanner, linearLayoutError);
				}
			});
			
			displayImage(UIHttpURL.getWebSiteFullUrl(url), photoView, progressBanner, linearLayoutError);
			
			container.addView(convertView);
			return convertView;
		}
		
		/**
		 * Drives the page's three views from the loader's callbacks: start and progress show the
		 * spinner, success shows the image with an animation and enables long-press saving, and
		 * failure shows the error panel with its retry button.
		 */
		public void displayImage(final String url, final PhotoView photoView, 
				final ProgressView progressBanner, final LinearLayout linearLayoutError){
			getBitmapLoader().display(photoView, url, new BitmapLoadCallBack<PhotoView>() {
				
				@Override
				public void onLoadCompleted(PhotoView container,
						String uri, Bitmap bitmap,  
						BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// Each stop call has its own catch, so a failing spinner cannot keep the
					// visibility changes below from running.
					try{progressBanner.stop();}catch(Exception e){LogUtils.e(""+e.getMessage());}
					progressBanner.setVisibility(View.GONE);
					linearLayoutError.setVisibility(View.GONE);
					container.setVisibility(View.VISIBLE);
					container.setImageBitmap(bitmap);
					container.clearAnimation();  
					container.startAnimation(UIApplication.getAnimationSet());
					// The long-press save is attached only after a successful load.
					container.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							VibrateUtil.vibrateShot(ScaleImagesActivity.this);
							final Dialog dialog = showSimpleCustomDialogMessage(R.layout.scale_images_dialog, false);
							if(dialog!=null){
								Button buttonSaveImage = (Button)dialog.findViewById(R.id.buttonSaveImage);
								buttonSaveImage.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The target name is the MD5 file name of the URL plus
										// .jpg, so the same URL always maps to the same file, and
										// an existing file is reported rather than overwritten.
										// Any exception shows a failure toast, and the dialog is
										// dismissed in every case.
										String path = SdCardUtil.getSdDCIMCamera() + (new MD5FileNameGenerator()).generate(url) + ".jpg";
										try{
											File srcFile = getBitmapLoader().getBitmapFileFromDiskCache(url);
											File toFile  = new File(path);
											if(toFile.exists()){
												MessageUtil.showShortToast(ScaleImagesActivity.this, "已经下载过此项");
											}else{
												FileUtils.copyFile(srcFile, toFile);
												MessageUtil.showShortToast(ScaleImagesActivity.this, "保存到:" + path);
											}
										}catch(Exception e){
											LogUtils.e(""+e.getMessage());
											MessageUtil.showShortToast(ScaleImagesActivity.this, "保存失败");
										}
										dialog.dismiss();
									}
								});
								Button buttonCancel = (Button)dialog.findViewById(R.id.buttonCancel);
								buttonCancel.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}
				
				@Override
				public void onLoadFailed(PhotoView container, String uri,
						Drawable drawable) {
					LogUtils.e(""+uri);
					try{progressBanner.stop();}catch(Exception e){LogUtils.e(""+e.getMessage());}
					progressBanner.setVisibility(View.GONE);
					container.setVisibility(View.GONE);
					linearLayoutError.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadStarted(PhotoView container,
						final String uri,
						BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri,
							config);
					// Starts the bar at 0.2, the same cutoff onLoading uses, so later updates only
					// apply below that value.
					try{progressBanner.setProgress(0.2f);progressBanner.start();}catch(Exception e){LogUtils.e(""+e.getMessage());}
					progressBanner.setVisibility(View.VISIBLE);
					container.setVisibility(View.GONE);
					linearLayoutError.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoading(PhotoView container, String uri,
							BitmapDisplayConfig config,
							long total, long current) {
					super.onLoading(container, uri,
							config, total, current);
					// The bar only moves while the ratio is below 0.2. For example, 150/1000 =
					// 0.15 is shown, while 500/1000 = 0.5 leaves the bar as it is. A zero
					// total gives NaN or Infinity, which fails the test, so nothing is set.
					float percent = ((float)current/total);
					if(percent<0.2){
						try{progressBanner.setProgress(percent);}catch(Exception e){LogUtils.e(""+e.getMessage());}
					}
					progressBanner.setVisibility(View.VISIBLE);
					container.setVisibility(View.GONE);
					linearLayoutError.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem returned.
			container.removeView((View)object);
		}
    	
    }
    
    /**
     * List adapter for the drawer; the selected page is kept as the isSelect flag on each model
     * rather than in the adapter.
     */
    class ScalePagesAdapter extends BaseAdapter{
		
		List<ScalePageModel> data = null;
		
		public ScalePagesAdapter(){
			data = new ArrayList<ScalePageModel>();
		}
		
		public ScalePagesAdapter(List<ScalePageModel> data){
			this.data = data;
		}
		
		/**
		 * Appends and redraws; it does nothing when data is null.
		 */
		public void add(List<ScalePageModel> data){
			if(this.data!=null){
				this.data.addAll(data);   
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return data!=null?data.size():0;
		}

		/**
		 * Clears every flag, then sets the one whose Page minus 1 equals position, so position 2
		 * selects page 3. A position with no matching page leaves nothing selected.
		 */
		public void selectItme(int position){
			for (ScalePageModel spm : data) {
				spm.isSelect = false;
				if(spm.Page-1 == position){
					spm.isSelect = true;
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public ScalePageModel getItem(int position) {
			return data!=null?data.get(position):null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		/**
		 * Recycles rows through a ViewHolder that is stored both on the row and on its image view,
		 * because the load callbacks receive only the ImageView and need its progress view.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				LayoutInflater mInflater = getLayoutInflater();
				convertView = mInflater.inflate(R.layout.adapter_scale_images_page_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.text     = (TextView)convertView.findViewById(R.id.textView);
				viewHolder.image    = (ImageView)convertView.findViewById(R.id.imageView);
				viewHolder.progress = (ProgressView)convertView.findViewById(R.id.progressBanner);
				/*给View添加一个格外的数据*/  
				viewHolder.image.setTag(viewHolder); 
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final ScalePageModel model = getItem(position);
			viewHolder.text.setText("" + model.Page);
			// The thumbnail is requested on every bind, with the same full-URL conversion the
			// pager uses.
			getBitmapLoader().display(
					viewHolder.image, UIHttpURL.getWebSiteFullUrl(model.Url), new BitmapLoadCallBack<ImageView>(){

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
							// The callbacks read the holder from the image view's tag, so all view
							// updates are skipped when no holder is attached.
							if(container.getTag()!=null){
								try{
									ViewHolder viewHolder = (ViewHolder)container.getTag();
									viewHolder.progress.setVisibility(View.GONE);
									viewHolder.image.setVisibility(View.VISIBLE);
									viewHolder.progress.stop();
									viewHolder.image.clearAnimation();
									viewHolder.image.startAnimation(UIApplication.getAnimationSet());
								}catch(Exception e){LogUtils.e(""+e.getMessage());}
							}
						}

						@Override
						public void onLoadFailed(ImageView container, String uri,
								Drawable drawable) {
							if(container.getTag()!=null){
								try{
									ViewHolder viewHolder = (ViewHolder)container.getTag();
									viewHolder.progress.setVisibility(View.GONE);
									viewHolder.image.setVisibility(View.VISIBLE);
									viewHolder.progress.stop();
								}catch(Exception e){LogUtils.e(""+e.getMessage());}
							}
						}

						@Override
						public void onLoadStarted(ImageView container, String uri,
								BitmapDisplayConfig config) {
							super.onLoadStarted(container, uri, config);
							if(container.getTag()!=null){
								try{
									ViewHolder viewHolder = (ViewHolder)container.getTag();
									viewHolder.progress.setVisibility(View.VISIBLE);
									viewHolder.image.setVisibility(View.GONE);
									viewHolder.progress.start();
								}catch(Exception e){LogUtils.e(""+e.getMessage());}
							}
						}
			});
			
			// The selected page's number is drawn in a highlight color at size 28; the other rows
			// use grey at size 15.
			if(model.isSelect){
				viewHolder.text.setTextColor(Color.parseColor("#0D8ABF"));
				viewHolder.text.setTextSize(28f);
			}else{
				viewHolder.text.setTextColor(Color.parseColor("#cccccc"));
				viewHolder.text.setTextSize(15f);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds a row's views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView text;
		ImageView image;
		ProgressView progress;
	}
	
	/**
	 * One drawer entry; Page is 1-based, and isSelect is changed only by selectItme.
	 */
	public class ScalePageModel{
		public String Name;           //图片标题
		public String Url;            //图片地址
		public int    Page;           //页码
		
		public boolean isSelect = false;
	}
	
}
