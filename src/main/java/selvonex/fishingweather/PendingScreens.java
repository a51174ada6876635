package selvonex.fishingweather;

// Placeholder until the settings branch lands (pom.xml still excludes SettingsActivity.java): MainActivity
// names it in an Intent. Delete this file when SettingsActivity comes into the build.
class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {}
