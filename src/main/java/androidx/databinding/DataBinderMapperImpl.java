package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil uses. Adding the app module's mapper also adds the
 * mappers it lists in collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zalvono.securesignin.DataBinderMapperImpl());
  }
}
