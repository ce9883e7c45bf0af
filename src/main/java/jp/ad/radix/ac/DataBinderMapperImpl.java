/*
 * Maps layout resource ids and view tags to the generated binding classes for the app's eighteen
 * data-bound layouts. A resource id is first turned into a small internal number through
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that number and builds the matching
 * binding only when the root view's tag names the same layout. getLayoutId runs the other way,
 * from a tag string to a resource id, and convertBrIdToString turns the ids in BR back into
 * variable names. The constants, both lookup tables and the switch cases must agree with one
 * another, so adding a layout means updating all four.
 */
package jp.ad.radix.ac;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ad.radix.ac.databinding.ActivityPasscodeBindingImpl;
import jp.ad.radix.ac.databinding.DialogProgressBindingImpl;
import jp.ad.radix.ac.databinding.FragmentAddressExportBindingImpl;
import jp.ad.radix.ac.databinding.FragmentAddressImportBindingImpl;
import jp.ad.radix.ac.databinding.FragmentAlbumBindingImpl;
import jp.ad.radix.ac.databinding.FragmentBaseFolderBindingImpl;
import jp.ad.radix.ac.databinding.FragmentLoginBindingImpl;
import jp.ad.radix.ac.databinding.FragmentLoginHelpWebBindingImpl;
import jp.ad.radix.ac.databinding.FragmentMyfolderBindingImpl;
import jp.ad.radix.ac.databinding.FragmentOpinionBindingImpl;
import jp.ad.radix.ac.databinding.FragmentPhotoBindingImpl;
import jp.ad.radix.ac.databinding.FragmentSelectMyfolderBindingImpl;
import jp.ad.radix.ac.databinding.FragmentSelectMyfolderFileBindingImpl;
import jp.ad.radix.ac.databinding.FragmentSelectPhotoBindingImpl;
import jp.ad.radix.ac.databinding.FragmentServerChangeBindingImpl;
import jp.ad.radix.ac.databinding.FragmentSystemSettingBindingImpl;
import jp.ad.radix.ac.databinding.FragmentWeb2BindingImpl;
import jp.ad.radix.ac.databinding.FragmentWebBindingImpl;

/**
 * Every lookup uses fixed tables built in static initializers, and instances have no fields, so
 * each method's result depends only on its arguments.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers run from 1 to 18 with no gaps. 0 is left free because SparseIntArray.get
   * returns 0 for a key it does not hold, and getDataBinder reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYPASSCODE = 1;

  private static final int LAYOUT_DIALOGPROGRESS = 2;

  private static final int LAYOUT_FRAGMENTADDRESSEXPORT = 3;

  private static final int LAYOUT_FRAGMENTADDRESSIMPORT = 4;

  private static final int LAYOUT_FRAGMENTALBUM = 5;

  private static final int LAYOUT_FRAGMENTBASEFOLDER = 6;

  private static final int LAYOUT_FRAGMENTLOGIN = 7;

  private static final int LAYOUT_FRAGMENTLOGINHELPWEB = 8;

  private static final int LAYOUT_FRAGMENTMYFOLDER = 9;

  private static final int LAYOUT_FRAGMENTOPINION = 10;

  private static final int LAYOUT_FRAGMENTPHOTO = 11;

  private static final int LAYOUT_FRAGMENTSELECTMYFOLDER = 12;

  private static final int LAYOUT_FRAGMENTSELECTMYFOLDERFILE = 13;

  private static final int LAYOUT_FRAGMENTSELECTPHOTO = 14;

  private static final int LAYOUT_FRAGMENTSERVERCHANGE = 15;

  private static final int LAYOUT_FRAGMENTSYSTEMSETTING = 16;

  private static final int LAYOUT_FRAGMENTWEB = 17;

  private static final int LAYOUT_FRAGMENTWEB2 = 18;

  /**
   * Keyed by R.layout resource id and valued by the internal numbers above, sized for the 18
   * entries the static block adds.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Each resource id gets its own internal number. A layout missing here makes getDataBinder
    // return null for it, even if a switch case exists for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.activity_passcode, LAYOUT_ACTIVITYPASSCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.dialog_progress, LAYOUT_DIALOGPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_address_export, LAYOUT_FRAGMENTADDRESSEXPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_address_import, LAYOUT_FRAGMENTADDRESSIMPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_album, LAYOUT_FRAGMENTALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_base_folder, LAYOUT_FRAGMENTBASEFOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_login_help_web, LAYOUT_FRAGMENTLOGINHELPWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_myfolder, LAYOUT_FRAGMENTMYFOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_opinion, LAYOUT_FRAGMENTOPINION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_photo, LAYOUT_FRAGMENTPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_select_myfolder, LAYOUT_FRAGMENTSELECTMYFOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_select_myfolder_file, LAYOUT_FRAGMENTSELECTMYFOLDERFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_select_photo, LAYOUT_FRAGMENTSELECTPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_server_change, LAYOUT_FRAGMENTSERVERCHANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_system_setting, LAYOUT_FRAGMENTSYSTEMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_web, LAYOUT_FRAGMENTWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ad.radix.ac.R.layout.fragment_web2, LAYOUT_FRAGMENTWEB2);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View view,
      int layoutId) {
    // For example, R.layout.fragment_login yields 7, while an id this table does not hold yields
    // the default 0 and skips straight to the final return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a root view with no tag fails with
      // RuntimeException for any known layout, while a present but different tag fails later with
      // IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag "layout/<name>_0" for its own layout. For example, internal
      // number 7 with tag "layout/fragment_login_0" builds FragmentLoginBindingImpl, while the tag
      // "layout/fragment_web_0" on that view throws. The cases cover every value the lookup table
      // stores, 1 through 18.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPASSCODE: {
          if ("layout/activity_passcode_0".equals(tag)) {
            return new ActivityPasscodeBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_passcode is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROGRESS: {
          if ("layout/dialog_progress_0".equals(tag)) {
            return new DialogProgressBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDRESSEXPORT: {
          if ("layout/fragment_address_export_0".equals(tag)) {
            return new FragmentAddressExportBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_address_export is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDRESSIMPORT: {
          if ("layout/fragment_address_import_0".equals(tag)) {
            return new FragmentAddressImportBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_address_import is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALBUM: {
          if ("layout/fragment_album_0".equals(tag)) {
            return new FragmentAlbumBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_album is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBASEFOLDER: {
          if ("layout/fragment_base_folder_0".equals(tag)) {
            return new FragmentBaseFolderBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_base_folder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINHELPWEB: {
          if ("layout/fragment_login_help_web_0".equals(tag)) {
            return new FragmentLoginHelpWebBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_help_web is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYFOLDER: {
          if ("layout/fragment_myfolder_0".equals(tag)) {
            return new FragmentMyfolderBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_myfolder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOPINION: {
          if ("layout/fragment_opinion_0".equals(tag)) {
            return new FragmentOpinionBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_opinion is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTO: {
          if ("layout/fragment_photo_0".equals(tag)) {
            return new FragmentPhotoBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELECTMYFOLDER: {
          if ("layout/fragment_select_myfolder_0".equals(tag)) {
            return new FragmentSelectMyfolderBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_myfolder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELECTMYFOLDERFILE: {
          if ("layout/fragment_select_myfolder_file_0".equals(tag)) {
            return new FragmentSelectMyfolderFileBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_myfolder_file is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELECTPHOTO: {
          if ("layout/fragment_select_photo_0".equals(tag)) {
            return new FragmentSelectPhotoBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSERVERCHANGE: {
          if ("layout/fragment_server_change_0".equals(tag)) {
            return new FragmentServerChangeBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_server_change is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMSETTING: {
          if ("layout/fragment_system_setting_0".equals(tag)) {
            return new FragmentSystemSettingBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEB: {
          if ("layout/fragment_web_0".equals(tag)) {
            return new FragmentWebBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEB2: {
          if ("layout/fragment_web2_0".equals(tag)) {
            return new FragmentWeb2BindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web2 is invalid. Received: " + tag);
        }
      }
    }
    // Null signals that this mapper has no binding for the given resource id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read from
    // an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a known layout a missing tag throws, and
      // otherwise this method returns null, because no layout here is mapped to a binding built
      // from several root views.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag, so callers cannot tell the
    // two apart.
    if (tag == null) {
      return 0;
    }
    // This reverses the tag check in getDataBinder, so "layout/fragment_web2_0" gives
    // R.layout.fragment_web2. The Integer is unboxed only after the null check, so an unknown tag
    // returns 0 instead of throwing NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 and 1 give "_all" and "form", matching BR. Any other id yields null from
    // SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call returns a new list holding only the library's base adapters mapper, sized 1 for
    // that single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes run their static blocks on first use of sKeys, not when
   * DataBinderMapperImpl itself is initialized.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Keys must equal the BR constant values, or convertBrIdToString will return the wrong name
      // for an id.
      sKeys.put(0, "_all");
      sKeys.put(1, "form");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The tag strings are the same literals the switch in getDataBinder compares against. If they
     * differ, getLayoutId and getDataBinder disagree about which tag belongs to a layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_passcode_0", jp.ad.radix.ac.R.layout.activity_passcode);
      sKeys.put("layout/dialog_progress_0", jp.ad.radix.ac.R.layout.dialog_progress);
      sKeys.put("layout/fragment_address_export_0", jp.ad.radix.ac.R.layout.fragment_address_export);
      sKeys.put("layout/fragment_address_import_0", jp.ad.radix.ac.R.layout.fragment_address_import);
      sKeys.put("layout/fragment_album_0", jp.ad.radix.ac.R.layout.fragment_album);
      sKeys.put("layout/fragment_base_folder_0", jp.ad.radix.ac.R.layout.fragment_base_folder);
      sKeys.put("layout/fragment_login_0", jp.ad.radix.ac.R.layout.fragment_login);
      sKeys.put("layout/fragment_login_help_web_0", jp.ad.radix.ac.R.layout.fragment_login_help_web);
      sKeys.put("layout/fragment_myfolder_0", jp.ad.radix.ac.R.layout.fragment_myfolder);
      sKeys.put("layout/fragment_opinion_0", jp.ad.radix.ac.R.layout.fragment_opinion);
      sKeys.put("layout/fragment_photo_0", jp.ad.radix.ac.R.layout.fragment_photo);
      sKeys.put("layout/fragment_select_myfolder_0", jp.ad.radix.ac.R.layout.fragment_select_myfolder);
      sKeys.put("layout/fragment_select_myfolder_file_0", jp.ad.radix.ac.R.layout.fragment_select_myfolder_file);
      sKeys.put("layout/fragment_select_photo_0", jp.ad.radix.ac.R.layout.fragment_select_photo);
      sKeys.put("layout/fragment_server_change_0", jp.ad.radix.ac.R.layout.fragment_server_change);
      sKeys.put("layout/fragment_system_setting_0", jp.ad.radix.ac.R.layout.fragment_system_setting);
      sKeys.put("layout/fragment_web_0", jp.ad.radix.ac.R.layout.fragment_web);
      sKeys.put("layout/fragment_web2_0", jp.ad.radix.ac.R.layout.fragment_web2);
    }
  }
}
