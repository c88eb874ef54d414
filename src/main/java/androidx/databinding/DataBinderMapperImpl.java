package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates by this name. It merges this module's
 * com.altero.pugpigbolt.DataBinderMapperImpl, which in turn adds the library adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.altero.pugpigbolt.DataBinderMapperImpl());
  }
}
