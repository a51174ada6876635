package selvonex.fishingweather;

// placeholder until the calendar branch lands
public class CalendarActivity extends androidx.appcompat.app.AppCompatActivity {}
