package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name. It merges the app's mapper, whose
 * collectDependencies brings in the base adapters mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.ad.radix.ac.DataBinderMapperImpl());
  }
}
