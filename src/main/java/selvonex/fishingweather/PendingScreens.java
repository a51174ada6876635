package selvonex.fishingweather;

// Placeholders until these screens' branches land (pom.xml still excludes their files): MainActivity
// names them in its Intents. Delete each line when its screen comes into the build, then this file.
class MapActivity extends androidx.appcompat.app.AppCompatActivity {}
class ChoosePlaceActivity extends androidx.appcompat.app.AppCompatActivity {}
class RssActivity extends androidx.appcompat.app.AppCompatActivity {}
class LiteratureActivity extends androidx.appcompat.app.AppCompatActivity {}
class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {}
class GuideActivity extends androidx.appcompat.app.AppCompatActivity {}
class AboutAppActivity extends androidx.appcompat.app.AppCompatActivity {}
