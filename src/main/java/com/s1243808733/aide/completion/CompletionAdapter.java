/*
 * Decorates one row of the code-completion list. setView clears any old strike-through, highlights
 * the typed hint in the entry name, optionally fills a translation line, and fills an API-level
 * line. API data comes from an ApiVersionTask handed to x.task().run and is cached on the
 * SourceEntity's baseObject_Data map under "api". The result is applied through x.task().post only
 * if the row's tag still matches. View ids are resolved by name once through the shared IDHolder,
 * and onItemLongClick passes long presses on to TranslateUtils.
 */
package com.s1243808733.aide.completion;

import mivaria.top.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aide.engine.SourceEntity;
import com.aide.ui.j;
import com.aide.ui.views.CompletionListView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.s1243808733.aide.AdvancedSetting;
import com.s1243808733.aide.completion.apiversion.AVUtils;
import com.s1243808733.aide.completion.apiversion.ApiInfo;
import com.s1243808733.aide.completion.apiversion.ApiVersion;
import com.s1243808733.aide.completion.translate.TranslateUtils;
import com.s1243808733.aide.util.BaseObject;
import com.s1243808733.util.Utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CompletionAdapter
{

    /**
     * Created on the first getIDHolder call and reused afterwards; ApiVersionTask.setTo reads this
     * field directly rather than through getIDHolder.
     */
    private static IDHolder sIDHolder;
    
	public static IDHolder getIDHolder() {
        if (sIDHolder == null) {
            sIDHolder = new IDHolder();
        }
        return sIDHolder;
    }


    /**
     * Matching ignores case. An empty prefix accepts every entity; otherwise the lowercased we()
     * string must start with the prefix, or only contain it when the "completion_use_contains"
     * preference is on (it defaults to off). For example, prefix "view" against "TextView" passes
     * only in contains mode.
     */
    @Deprecated
	public static boolean acceptSourceEntity(SourceEntity sourceEntity, String prefix)
	{
		if (prefix.length() == 0)
		{
			return true;
		} else
		{

			String lower = sourceEntity.we().toLowerCase();
			String preLower = prefix.toLowerCase();

			if (Utils.getSp().getBoolean("completion_use_contains", false))
			{
				return lower.contains(preLower);
			} else
			{
				return lower.startsWith(preLower);
			}
		}
	}

	/**
	 * 为函数列表添加版本信息
	 */
	public static void setView(Object adp, int pos, View view)
	{
		// The adapter arrives as Object and the item at pos may be null, which is what the
		// no-match branch below handles.
		ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) adp;
		Object obj = adapter.getItem(pos);

		TextView nameView = view.findViewById(R.id.completionEntryName);
		// The adapter is reflected so the hint can be read from its FH field below.
		ReflectUtils reflect = ReflectUtils.reflect(adapter);
		{
			//取消删除线
			int flags = nameView.getPaint().getFlags();
			// Rows are reused, so a strike-through set by setTo for a removed API on an earlier
			// item must be cleared before this item shows.
			flags = flags & (~(Paint.STRIKE_THRU_TEXT_FLAG));
			nameView.getPaint().setFlags(flags);
		}
		//如果没找到结果
		if (obj == null)
		{
			// The placeholder text is set only for Chinese locales, but the translation and API
			// lines are hidden either way; execution then continues below with a null entity.
			if (Utils.isCN())
			{
				nameView.setText("没有匹配到符合的内容");
			}
			TextView translation = view.findViewById(getIDHolder().translation);
			if (translation != null)
			{
				translation.setVisibility(View.GONE);
			}

            
            View apiInfoView = view.findViewById(getIDHolder().apiInfoView);
            if(apiInfoView != null){
                apiInfoView.setVisibility(View.GONE);
            }
		}

		//获取SourceEntity对象
		SourceEntity sourceEntity = null;
		if (obj instanceof SourceEntity)
		{
			sourceEntity = (SourceEntity) obj;
		}
		//高亮提示词
		try
		{

			//获取提示词
			String hint = ReflectUtils.reflect((j) reflect.field("FH").get())
				.field("VH").get();
			// Colours the first case-insensitive match of the hint with the accent colour. For
			// example, hint "str" in "toString" gives index 2 and a span over 2..5. If the hint is
			// absent, indexOf gives -1, setSpan throws and the empty catch leaves the text plain.
			if (!StringUtils.isTrimEmpty(hint))
			{

				CharSequence txt = nameView.getText();
				int index = txt.toString().toLowerCase().indexOf(hint.toLowerCase());
				SpannableString span = new SpannableString(txt);
				ForegroundColorSpan accentSpan = new ForegroundColorSpan(Utils.getColorAccent(nameView.getContext()));
				span.setSpan(accentSpan, index, index + hint.length(),
							 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				nameView.setText(span);

			}
		}
		catch (Throwable e)
		{}
		//翻译
		try
		{

			// The line is cleared and hidden first so a reused row never shows the previous item's
			// translation; the key is the name text without its spans.
			TextView translation = view.findViewById(getIDHolder().translation);
			translation.setText(null);
			translation.setVisibility(View.GONE);
			String key = nameView.getText().toString();
			if (isEnableTranslate())
			{
				TranslateUtils.translate(translation, key, nameView, key);
			}
		}
		catch (Throwable e)
		{
		}

		//API版本信息
		try
		{
            final View versionView = view.findViewById(getIDHolder().apiInfoView);
			final TextView versionTv = view.findViewById(getIDHolder().apiInfo);
			// The line is reset before any lookup so a recycled row does not keep the previous
			// item's API line.
			versionView.setVisibility(View.GONE);
			versionTv.setText(null);

			// The tag is the string form of the hash of name plus position, e.g. of "toString3"
			// for "toString" at row 3. ApiInfoUpdateTask compares it with the view's current tag
			// so a late result for another item is dropped.
			final Object tag = "" + (nameView.getText().toString() + pos).hashCode();
			versionTv.setTag(R.id.action0, tag);

			if (sourceEntity != null)
			{

				//文档的url
				final String url = sourceEntity.VH();
				//类型
				final String type = sourceEntity.EQ().name();
				// The "completion_show_api_info" preference defaults to on.
				if (Utils.getSp().getBoolean("completion_show_api_info", true))
				{

					final SourceEntity entity = sourceEntity;
					// The entity is treated as a BaseObject to reach its per-instance
					// baseObject_Data map, which caches the found ApiInfo under "api".
					BaseObject object = (BaseObject) (Object) entity;

					ApiInfo info = null;
					//读取缓存
					if (object.baseObject_Data == null)
					{
						// The map is created here, before any task is scheduled, because
						// ApiInfoUpdateTask puts into it without a null check.
						object.baseObject_Data = new ConcurrentHashMap<>();
					} else
					{
						info = (ApiInfo) object.baseObject_Data.get("api");
					}
					// A cache hit is applied at once and a miss starts a lookup. A lookup that
					// finds nothing caches nothing, so it runs again the next time the row is
					// bound.
					if (info != null)
					{
						//缓存存在，直接设置
						ApiVersionTask.setTo(versionTv, info);
					} else
					{
						//查找版本信息
						ApiVersionTask task = new ApiVersionTask(
							entity, url, type, versionTv, tag, versionView);
						// The task runs through x.task().run and hands its result back through
						// x.task().post.
						org.xutils.x.task().run(task);
					}
				}
			}
		}
		catch (Throwable e)
		{
			LogUtils.e(e);
		}

	}
	/**
	 * Translation needs both the advanced setting and a Chinese locale.
	 */
	private static boolean isEnableTranslate()
	{
		return AdvancedSetting.isEnableTranslate() && Utils.isCN();
	}



	/**
	 * 长按翻译
	 */
	public static void onItemLongClick(Object listener, View view, int pos)
	{

		// The list is read from field "FH" of listener. Items that are not a SourceEntity pass null
		// to TranslateUtils.
		CompletionListView list = ReflectUtils.reflect(listener).field("FH").get();
		Object obj = list.getItemAtPosition(pos);
		SourceEntity sourceEntity = null;
		if (obj instanceof SourceEntity)
		{
			sourceEntity = (SourceEntity) obj;
		}
		TranslateUtils.onItemLongClick(list, sourceEntity, view, pos);
	}


	public static void hookSourceEntity(List<SourceEntity> list)
	{
	}

    /**
     * Each id is looked up by name in the app's package when the holder is built; getIdentifier
     * returns 0 for a name that does not exist.
     */
    static class IDHolder {
        
        final int translation;
        final int apiInfo;
        final int apiInfoView;
        final int completionEntryName;
        
        public IDHolder(){
            Context context   = Utils.getApp().getApplicationContext();
            Resources res = context.getResources();
            translation = res.getIdentifier("translation","id",context.getPackageName());
            apiInfo = res.getIdentifier("apiInfo","id",context.getPackageName());
            apiInfoView = res.getIdentifier("apiInfoView","id",context.getPackageName());
            completionEntryName = res.getIdentifier("completionEntryName","id",context.getPackageName());
        }
    }
	/**
	 * 查找版本信息的任务
	 */
	private static class ApiVersionTask implements Runnable
	{

		/**
		 * These fields snapshot one row at scheduling time: the entity, its url and type name, the
		 * row's views, and the tag the row carried then.
		 */
		String url;
		TextView apiInfoTv;
		final Object tag;
		String type;
		SourceEntity sourceEntity;
        View apiInfoView;

		public ApiVersionTask(SourceEntity sourceEntity, String url, String type, TextView apiInfoTv, Object tag,View apiInfoView)
		{
			this.sourceEntity = sourceEntity;
			this.url = url;
			this.type = type;
			this.apiInfoTv = apiInfoTv;
			this.tag = tag;
            this.apiInfoView = apiInfoView;
		}

		@Override
		public void run()
		{
			// A null result, whether from no match or a thrown exception, posts nothing, so the
			// API line stays hidden.
			ApiInfo info = execute();
			if (info != null)
			{
				org.xutils.x.task().post(new ApiInfoUpdateTask(info));
			}
		}

		private ApiInfo execute()
		{
			try
			{
				// The type is the entity's EQ() enum name, and other names return null. A url
				// "a/b/C.html" gives class key "a/b/C", and a field url "a/b/C.html#X" gives class
				// "a/b/C" and member "X".
				if (type.equals("Class"))
				{
					int end = url.indexOf(".html");
					String clsName = url.substring(0, end);
					return ApiVersion.findClass(clsName);
				} else if (type.equals("Field"))
				{
					return ApiVersion.findApi(url.substring(0, url.indexOf(".html#"))/*类名*/, url.substring(url.indexOf("#") + 1)/*字段*/);
				} else if (type.equals("Method"))
				{
					// For methods, the part after '#' goes through AVUtils.methodsParamToSmali
					// before lookup. A url without ".html#" makes substring throw, and the catch
					// turns that into null.
					String params = AVUtils.methodsParamToSmali(url.substring(url.indexOf("#") + 1));
					return ApiVersion.findApi(url.substring(0, url.indexOf(".html#")), params);
				}
			}
			catch (Throwable e)
			{}
			return null;
		}

		//显示到TextView
		public static void setTo(TextView apiInfoTv, ApiInfo info)
		{

			// An empty string leaves the TextView and its parent untouched, so the line stays
			// hidden.
			CharSequence cs = info.toString(Utils.isCnFast());
			if (cs.length() > 0)
			{
				SpannableString ss = new SpannableString(cs);
				ss.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				apiInfoTv.setText(ss);

				//设置父容器可见
				View ll = (View)apiInfoTv.getParent();
				// Showing the parent container is what reveals the line, because setView hides the
				// container rather than the TextView.
				if (ll.getVisibility() != View.VISIBLE)
				{
					ll.setVisibility(View.VISIBLE);
				}

				// For a removed API, the entry name is found in the container's parent and struck
				// through; setView clears the flag again when the row is reused.
				if (info.isRemoved())
				{
					//已删除的API添加删除线
					ViewGroup parent = (ViewGroup) ll.getParent();
					TextView view = parent.findViewById(sIDHolder.completionEntryName);
					//设置补全项医添加删除线
					int flag = view.getPaint().getFlags();
					flag = flag | Paint.STRIKE_THRU_TEXT_FLAG;
					view.getPaint().setFlags(flag);
					// Changing paint flags does not redraw by itself, so the view is invalidated.
					view.invalidate();
				}
			}
		}

		class ApiInfoUpdateTask implements Runnable
		{

			private final ApiInfo apiInfo;

			ApiInfoUpdateTask(ApiInfo apiInfo)
			{
				this.apiInfo = apiInfo;
			}

			/**
			 * The result is stored in the entity's cache and shown only if the TextView still
			 * carries this task's tag. Otherwise the row now shows another item, and both steps
			 * are skipped.
			 */
			@Override
			public void run()
			{
				//避免显示错误
				if (tag.equals(apiInfoTv.getTag(R.id.action0)))
				{
					//设置缓存
					((BaseObject) (Object) sourceEntity).baseObject_Data.put("api", apiInfo);
					ApiVersionTask.setTo(apiInfoTv, apiInfo);
				}
			}
		}
	}
}
