package lordalin.apx.etonin.asmcs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
