package androidx.databinding;

/**
 * The app's merged mapper, as the data binding compiler makes it for the app module: the app's
 * own mapper and, through its dependencies, those of the modules it builds on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.heytap.lab.DataBinderMapperImpl());
        addMapper(new com.heytap.lab.decision.DataBinderMapperImpl());
        addMapper(new com.heytap.lab.ringtone.DataBinderMapperImpl());
    }
}
