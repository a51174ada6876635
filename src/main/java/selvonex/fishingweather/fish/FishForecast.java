/*
 * Scores how likely a chosen fish is to bite under the current conditions, and returns that score
 * with one localized explanation per factor. calculate copies its inputs into fields. It then runs
 * either a built-in species routine picked by a positive code, or, for a negative code, a
 * user-defined table loaded through StorageManager. Each species routine sets fishName and calls
 * the factor presets in a fixed order; every preset writes a 0 to 5 rating and a text into one of
 * eight shared slots. calculateFinalRate runs last: it forces user-disabled factors to 5 and takes
 * the lowest slot as the overall bite value.
 */
package selvonex.fishingweather.fish;

import android.content.Context;

import selvonex.fishingweather.R;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.TimeHelper;

import java.util.Arrays;

public class FishForecast {
    /**
     * Per-factor ratings, indexed by slot: 0 time of day, 1 month, 2 pressure, 3 weather
     * description, 4 wind speed, 5 wind direction, 6 moon day, 7 geomagnetic. Each preset writes
     * only its own slot. A slot a preset skips, such as an unmatched weather text, keeps the value
     * from the previous calculate call on this instance.
     */
    private final int[] biteRating = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Texts for the same eight slots as biteRating. Most presets prefix the text with the rating
     * in parentheses. The custom path and the hand-written pressure branches of karas, ersh and
     * krappi store the text without that prefix.
     */
    private final String[] biteDescription = new String[8];
    /**
     * Result grid reused by every call. Cell [0][0] receives the overall rating and column 1
     * receives the eight slot texts. The other column 0 cells are never assigned, so they stay
     * null. Because the same instance is returned each time, a caller that keeps an earlier result
     * sees it overwritten by the next calculate.
     */
    private final String[][] returnArray = new String[8][2];
    /**
     * These package-private fields hold the latest calculate arguments, so the presets can read
     * them without taking parameters.
     */
    int fishNum;
    int sunRise;
    int sunSet;
    int time;
    int month;
    double pressure1;
    double pressure2;
    String description;
    int moonDay;
    int geomagnetic;
    double temperature;
    double windSpeed;
    String windDegrees;
    String fishName;
    /**
     * Overall rating, set by calculateFinalRate as the minimum of the eight slots after disabled
     * factors are forced to 5.
     */
    private int bite;
    private final Context context;
    /**
     * Built once per instance and shared by timePreset, weatherOvercastPreset and the custom path
     * to decide whether time falls between sunRise and sunSet.
     */
    private final TimeHelper timeHelper;

    /**
     * The context serves every string lookup, the StorageManager instances and the TimeHelper, so
     * it must stay usable for as long as this object computes forecasts.
     */
    public FishForecast(Context context) {
        this.context = context;
        timeHelper = new TimeHelper(context);
    }

    /**
     * Entry point. It stores all arguments, fills the eight slots through one scoring routine, and
     * packs the overall rating and slot texts into returnArray. month is used as a 0-based index
     * from 0 to 11, moonDay as a day number, and geomagnetic as an integer level. description and
     * windDegrees are matched against fixed Russian strings.
     */
    public String[][] calculate(int fishNum, int sunRise, int sunSet, int time, int month,
                                double pressure1, double pressure2, String description,
                                double windSpeed, String windDegrees,
                                int moonDay, int geomagnetic, double temperature) {
        // Assigning the fields first is required, because every preset and fishCalculateCustom
        // read the fields rather than the arguments.
        this.fishNum = fishNum;
        this.sunRise = sunRise;
        this.sunSet = sunSet;
        this.time = time;
        this.month = month;
        this.pressure1 = pressure1;
        this.pressure2 = pressure2;
        this.description = description;
        this.windSpeed = windSpeed;
        this.windDegrees = windDegrees;
        this.moonDay = moonDay;
        this.geomagnetic = geomagnetic;
        this.temperature = temperature;
        // A negative fishNum selects a stored custom profile: -1 reads the first record, -2 the
        // second, and so on.
        if (fishNum < 0) {
            fishCalculateCustom();
        } else {
            // Built-in species are keyed by multiples of 10 from 10 to 780. A code with no case
            // runs no routine, so bite and every slot keep the values of the previous call.
            switch (fishNum) {
                case 10:
                    shuka();
                    break;
                case 20:
                    okyn();
                    break;
                case 30:
                    sydak();
                    break;
                case 40:
                    lesh();
                    break;
                case 50:
                    som();
                    break;
                case 60:
                    plotva();
                    break;
                case 70:
                    sazan();
                    break;
                case 80:
                    karas();
                    break;
                case 90:
                    golavl();
                    break;
                case 100:
                    karp();
                    break;
                case 110:
                    elec();
                    break;
                case 120:
                    sig();
                    break;
                case 130:
                    forel();
                    break;
                case 140:
                    korushka();
                    break;
                case 150:
                    nalim();
                    break;
                case 160:
                    tolstolobik();
                    break;
                case 170:
                    yaz();
                    break;
                case 180:
                    ykleika();
                    break;
                case 190:
                    lin();
                    break;
                case 200:
                    krasnoperka();
                    break;
                case 210:
                    peskar();
                    break;
                case 220:
                    rotan();
                    break;
                case 230:
                    beliy_amyr();
                    break;
                case 240:
                    harius();
                    break;
                case 250:
                    taran();
                    break;
                case 260:
                    navaga();
                    break;
                case 270:
                    zhereh();
                    break;
                case 280:
                    lenok();
                    break;
                case 290:
                    podyst();
                    break;
                case 300:
                    ysach();
                    break;
                case 310:
                    vobla();
                    break;
                case 320:
                    bychok();
                    break;
                case 330:
                    gystera();
                    break;
                case 340:
                    sinec();
                    break;
                case 350:
                    ygor();
                    break;
                case 360:
                    chehon();
                    break;
                case 370:
                    ersh();
                    break;
                case 380:
                    bersh();
                    break;
                case 390:
                    omyl();
                    break;
                case 400:
                    pelengas();
                    break;
                case 410:
                    stavrida();
                    break;
                case 420:
                    sopa();
                    break;
                case 430:
                    sargan();
                    break;
                case 440:
                    taimen();
                    break;
                case 450:
                    lyfar();
                    break;
                case 460:
                    kambala();
                    break;
                case 470:
                    gorbysha();
                    break;
                case 480:
                    barabylya();
                    break;
                case 490:
                    kizhuch();
                    break;
                case 500:
                    nerka();
                    break;
                case 510:
                    bolsherotiy_bass();
                    break;
                case 520:
                    zmeegolov();
                    break;
                case 530:
                    marinka();
                    break;
                case 540:
                    krappi();
                    break;
                case 550:
                    solnechnik();
                    break;
                case 560:
                    ryapyshka();
                    break;
                case 570:
                    kymzha();
                    break;
                case 580:
                    temniy_gorbil();
                    break;
                case 590:
                    krasniy_gorbil();
                    break;
                case 600:
                    lavrak();
                    break;
                case 610:
                    keta();
                    break;
                case 620:
                    snyk();
                    break;
                case 630:
                    loban();
                    break;
                case 640:
                    malorotiy_bass();
                    break;
                case 650:
                    chavicha();
                    break;
                case 660:
                    viun();
                    break;
                case 670:
                    kanalniy_somik();
                    break;
                case 680:
                    dorada();
                    break;
                case 690:
                    virezyb();
                    break;
                case 700:
                    ribec();
                    break;
                case 710:
                    moiva();
                    break;
                case 720:
                    golec();
                    break;
                case 730:
                    polosatiy_lavrak();
                    break;
                case 740:
                    treska();
                    break;
                case 750:
                    skymbriya();
                    break;
                case 760:
                    ovechya_golova();
                    break;
                case 770:
                    seriy_lucian();
                    break;
                case 780:
                    seld();
                    break;
            }
        }
        // The overall rating is turned into text and placed in the first cell of the first row.
        returnArray[0][0] = String.valueOf(bite);
        // Row i's second cell gets the text for factor slot i, so row order matches the slot order
        // of biteRating.
        for (int i = 0; i < 8; i++) {
            returnArray[i][1] = biteDescription[i];
        }
        // Returns the shared field itself, not a copy.
        return returnArray;
    }

    /**
     * Daytime rates 5 and night 0 here. Falling pressure raises the score: a drop of pressure1
     * minus pressure2 of 0.5 reaches the 0.45 step and yields 3. Clear daytime weather rates only
     * 1.
     */
    private void shuka() {
        fishName = context.getString(R.string.fish_shuka).toLowerCase();
        timePreset(5, 0);
        monthPreset(2, 3, 5, 5, 5, 5, 4, 5, 5, 5, 4, 3);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Uses the standard stable-pressure bands, so a change of 0.25 either way rates 4. The weather
     * and wind tables match those of shuka, but the month table peaks at 5 only in April and May.
     */
    private void okyn() {
        fishName = context.getString(R.string.fish_okyn).toLowerCase();
        timePreset(5, 0);
        monthPreset(2, 3, 4, 5, 5, 4, 4, 4, 4, 2, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 5) makes the time slot 5 whether it is day or night. Pressure is graded as a
     * rise: pressure2 above pressure1 by 0.9 reaches the 0.8 step and gives 4.
     */
    private void sydak() {
        fishName = context.getString(R.string.fish_sydak).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 3, 4, 5, 5, 3, 4, 5, 5, 2, 2);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded and the months from April to September rate 5. Winds up to 1
     * rate 1, winds over 1 and up to 2 rate 3, and winds over 2 and up to 4 rate 5.
     */
    private void lesh() {
        fishName = context.getString(R.string.fish_lesh).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 3, 4, 5, 5, 5, 5, 5, 5, 4, 1, 1);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Calm water is best: winds up to 3 rate 5, and anything above 6 rates 0. The month table
     * stays at 1 from October to March and rises to 5 in June to August.
     */
    private void som() {
        fishName = context.getString(R.string.fish_som).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 2, 4, 5, 5, 5, 3, 1, 1, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded. The month table is 3 in every month except May and June, which
     * rate 5, so the season alone rarely makes this fish's score the lowest.
     */
    private void plotva() {
        fishName = context.getString(R.string.fish_plotva).toLowerCase();
        timePreset(5, 5);
        monthPreset(3, 3, 3, 3, 5, 5, 3, 3, 3, 3, 3, 3);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Falling pressure is rewarded. The weather table gives 3 for clear daytime and 5 for few
     * clouds, cloud, fog, overcast and light precipitation, but only 1 for plain rain or heavy
     * rain.
     */
    private void sazan() {
        fishName = context.getString(R.string.fish_sazan).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 2, 3, 5, 5, 5, 5, 5, 4, 1, 1);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Sets fishName and time, then grades pressure in its own branches instead of a preset. Before
     * calculateFinalRate runs, it continues with weather, wind, direction, moon and geomagnetic
     * presets like the other species.
     */
    private void karas() {
        fishName = context.getString(R.string.fish_karas).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 3, 3, 5, 5, 5, 4, 3, 4, 3, 1);
        // Changes of up to 0.2 either way rate 5 and up to 0.3 rate 4. Because the next test also
        // accepts any fall above 0.45, falls never score below 3 here, while rises above 0.45 go
        // on to 2, 1 or 0.
        if (Math.abs(pressure1 - pressure2) <= 0.2) {
            biteRating[2] = 5;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable5, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= 0.3) {
            biteRating[2] = 4;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable4, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= 0.45 || pressure1 - pressure2 > 0.45) {
            biteRating[2] = 3;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable3, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= 0.7) {
            biteRating[2] = 2;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable2, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable210);
        } else if (Math.abs(pressure1 - pressure2) <= 1) {
            biteRating[2] = 1;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable1, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable210);
        } else {
            biteRating[2] = 0;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable0, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable210);
        }
        weatherOvercastPreset(3, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 0, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded. Clear daytime rates 5, but overcast rates only 3 and light
     * precipitation 2. Winds up to 4 rate 5, so calm does not lower the score.
     */
    private void golavl() {
        fishName = context.getString(R.string.fish_golavl).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 1, 3, 3, 5, 4, 3, 3, 4, 3, 2, 2);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 4, 5, 3, 2, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Month, pressure direction and weather tables are identical to sazan. The wind table differs:
     * near-calm wind rates 5 instead of 1.
     */
    private void karp() {
        fishName = context.getString(R.string.fish_karp).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 2, 3, 5, 5, 5, 5, 5, 4, 1, 1);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset rewards small changes. Light precipitation above 0 degrees rates
     * only 1, and any wind above 5 rates 0, the earliest cutoff among the tables in this class.
     */
    private void elec() {
        fishName = context.getString(R.string.fish_elec).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 3, 4, 5, 5, 4, 5, 5, 4, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(3, 5, 5, 5, 5, 1, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 3) rates daytime 5 and night 3. The month table stays at 4 or 5 in winter and
     * drops to 2 in August and September.
     */
    private void sig() {
        fishName = context.getString(R.string.fish_sig).toLowerCase();
        timePreset(5, 3);
        monthPreset(4, 4, 5, 5, 4, 5, 3, 2, 2, 4, 4, 5);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(2, 5) favours night: daytime yields 2, which selects the middle day text because
     * 2 is not below 2. The months from January to June all rate 5.
     */
    private void forel() {
        fishName = context.getString(R.string.fish_forel).toLowerCase();
        timePreset(2, 5);
        monthPreset(5, 5, 5, 5, 5, 5, 3, 2, 3, 2, 2, 3);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 3, 3, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table is 0 from June to October, and that value becomes the overall result unless
     * the month factor is switched off. Pressure uses wider stable bands: a change of 0.35 still
     * rates 4.
     */
    private void korushka() {
        fishName = context.getString(R.string.fish_korushka).toLowerCase();
        timePreset(5, 5);
        monthPreset(3, 5, 5, 5, 5, 0, 0, 0, 0, 0, 3, 3);
        pressureStablePreset(0.25, 0.40, 0.60, 0.85, 1.2);
        weatherOvercastPreset(5, 5, 5, 5, 5, 5, 3, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 1, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * One of five routines that call windDirectionPreset(false), which rewards northerly and
     * easterly winds. Plain rain rates 5 here, and the month table favours September to January,
     * March and April.
     */
    private void nalim() {
        fishName = context.getString(R.string.fish_nalim).toLowerCase();
        timePreset(5, 5);
        monthPreset(5, 2, 5, 5, 3, 2, 1, 1, 5, 5, 5, 5);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 5, 3);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(false);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies. Clear, few-cloud, cloudy and fog conditions rate 5,
     * overcast 3, and any precipitation or heavy rain rates 1.
     */
    private void tolstolobik() {
        fishName = context.getString(R.string.fish_tolstolobik).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 2, 2, 4, 5, 5, 4, 3, 3, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 3, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded. The month table is high from April to November, with 4 only in
     * July and August and 2 in the other months.
     */
    private void yaz() {
        fishName = context.getString(R.string.fish_yaz).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 2, 5, 5, 5, 4, 4, 5, 5, 5, 2);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 0) zeroes the time slot after dark, which caps the overall score at 0 at night
     * unless the time factor is disabled.
     */
    private void ykleika() {
        fishName = context.getString(R.string.fish_ykleika).toLowerCase();
        timePreset(5, 0);
        monthPreset(2, 2, 3, 4, 5, 5, 5, 5, 5, 5, 3, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies. Clear daytime rates 1, while overcast and light
     * precipitation rate 5. The months from January to March rate 1.
     */
    private void lin() {
        fishName = context.getString(R.string.fish_lin).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 3, 5, 5, 5, 5, 4, 2, 1, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Scores 0 at night through timePreset(5, 0). The month table peaks at 5 in March and again
     * from May to August, with 4 in April.
     */
    private void krasnoperka() {
        fishName = context.getString(R.string.fish_krasnoperka).toLowerCase();
        timePreset(5, 0);
        monthPreset(2, 3, 5, 4, 5, 5, 5, 5, 3, 3, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Night rates 0. Apart from the month table, which rates 4 in April, September and October,
     * every preset argument matches krasnoperka.
     */
    private void peskar() {
        fishName = context.getString(R.string.fish_peskar).toLowerCase();
        timePreset(5, 0);
        monthPreset(2, 2, 3, 4, 5, 5, 5, 5, 4, 4, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 3) gives night 3. Rising pressure is rewarded, and the month table dips to 3
     * in July and October and to 1 in November.
     */
    private void rotan() {
        fishName = context.getString(R.string.fish_rotan).toLowerCase();
        timePreset(5, 3);
        monthPreset(2, 3, 5, 5, 5, 5, 3, 5, 5, 3, 1, 2);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies. Winds up to 3 rate 5, winds over 4.5 and up to 5.5 rate
     * 1, and anything above 5.5 rates 0.
     */
    private void beliy_amyr() {
        fishName = context.getString(R.string.fish_beliy_amyr).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 3, 5, 5, 5, 5, 5, 3, 1, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 0, 0, 0, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_hariys supplies the name. Rising pressure is rewarded, and wind above
     * 7 rates 0.
     */
    private void harius() {
        fishName = context.getString(R.string.fish_hariys).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 3, 3, 5, 5, 5, 4, 5, 3, 2, 2);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded. Winds over 1 and up to 5 all rate 5 and even winds up to 9 rate
     * 1, so this wind table never gives 0 below the 9 cutoff.
     */
    private void taran() {
        fishName = context.getString(R.string.fish_taran).toLowerCase();
        timePreset(5, 5);
        monthPreset(3, 3, 3, 5, 5, 3, 3, 3, 3, 3, 3, 3);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Calls windDirectionPreset(false). The month table rates 5 in January and February and 1 from
     * May to November. The wind table is identical to taran's.
     */
    private void navaga() {
        fishName = context.getString(R.string.fish_navaga).toLowerCase();
        timePreset(5, 5);
        monthPreset(5, 5, 3, 3, 1, 1, 1, 1, 1, 1, 1, 3);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(false);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * pressureUpPreset receives 0.85 instead of 0.8 for its 4 step, so a rise of 0.82 rates 3 here
     * but would rate 4 for most other rising-pressure species.
     */
    private void zhereh() {
        fishName = context.getString(R.string.fish_zhereh).toLowerCase();
        timePreset(5, 0);
        monthPreset(1, 1, 1, 3, 5, 5, 5, 4, 4, 3, 1, 1);
        pressureUpPreset(1.2, 0.85, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Calm is penalised: winds up to 1 rate 0 and up to 2 rate 1, while winds over 2 and up to 5
     * rate 5. The months from January to March rate 1.
     */
    private void lenok() {
        fishName = context.getString(R.string.fish_lenok).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 2, 3, 5, 5, 5, 5, 4, 3, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(0, 0, 1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Night rates 0. The wind table is identical to lenok's, and plain rain still rates 3 through
     * the heavyRainSnow argument.
     */
    private void podyst() {
        fishName = context.getString(R.string.fish_podyst).toLowerCase();
        timePreset(5, 0);
        monthPreset(1, 2, 3, 5, 5, 5, 5, 5, 5, 3, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 5, 3, 1);
        windSpeedPreset(0, 0, 1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(3, 5) favours night. This wind table is one of the few using 2 and 4: winds over
     * 1 and up to 2 rate 2, and up to 3 rate 4.
     */
    private void ysach() {
        fishName = context.getString(R.string.fish_ysach).toLowerCase();
        timePreset(3, 5);
        monthPreset(1, 1, 1, 2, 3, 4, 5, 5, 5, 4, 3, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 3, 1, 1);
        windSpeedPreset(0, 0, 2, 2, 4, 4, 5, 5, 5, 5, 3, 3, 2, 2, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies. The month table peaks at 5 in April and May. Winds over
     * 7 rate 0.
     */
    private void vobla() {
        fishName = context.getString(R.string.fish_vobla).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 2, 5, 5, 4, 3, 3, 4, 4, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Near-calm winds rate 3 instead of 1, and winds over 1 and up to 5 rate 5. The month table
     * holds 5 from May to October.
     */
    private void bychok() {
        fishName = context.getString(R.string.fish_bychok).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 3, 4, 5, 5, 5, 5, 5, 5, 3, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies. The month table rates 5 in April, July and August, and 4
     * in March, May and June.
     */
    private void gystera() {
        fishName = context.getString(R.string.fish_gystera).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 4, 5, 4, 4, 5, 5, 3, 2, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 3, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Every preset argument is identical to lesh, so the two species differ only in the fishName
     * used in texts.
     */
    private void sinec() {
        fishName = context.getString(R.string.fish_sinec).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 3, 4, 5, 5, 5, 5, 5, 5, 4, 1, 1);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(2, 5) favours night. pressureDownPreset receives 0.4 for the 3 step, so a drop of
     * 0.42 rates 3 here but 2 for most falling-pressure species.
     */
    private void ygor() {
        fishName = context.getString(R.string.fish_ygor).toLowerCase();
        timePreset(2, 5);
        monthPreset(2, 4, 5, 4, 5, 4, 5, 5, 3, 2, 1, 1);
        pressureDownPreset(1.2, 0.8, 0.4, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 5, 5, 3, 1);
        windSpeedPreset(3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded. Winds up to 1 rate 0 and up to 2 rate 1. The month table is
     * high from May to September.
     */
    private void chehon() {
        fishName = context.getString(R.string.fish_chehon).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 2, 4, 5, 5, 5, 5, 5, 3, 2, 2);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(0, 0, 1, 1, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Sets the time slot by season, then grades pressure so that larger changes score higher, the
     * reverse of the stable preset. The remaining presets run as usual.
     */
    private void ersh() {
        fishName = context.getString(R.string.fish_ersh).toLowerCase();
        // December, January and February use timePreset(5, 5), so time does not matter then. In
        // every other month nighttime rates 5 and daytime 3. A month outside 0 to 11 sets no time
        // slot.
        switch (month) {
            case 0:
            case 1:
            case 11:
                timePreset(5, 5);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                timePreset(3, 5);
                break;
        }
        monthPreset(4, 4, 4, 4, 5, 5, 5, 3, 4, 4, 4, 4);
        // A change within 0.2 either way rates only 2. Changes up to 0.4 rate 3 and up to 0.6 rate
        // 4.
        if (Math.abs(pressure1 - pressure2) <= 0.2) {
            biteRating[2] = 2;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable5, fishName) +
                    " " + context.getString(R.string.weatherFactorPressureExtraAttack21);
        } else if (Math.abs(pressure1 - pressure2) <= 0.4) {
            biteRating[2] = 3;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable4, fishName) +
                    " " + context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (Math.abs(pressure1 - pressure2) <= 0.6) {
            biteRating[2] = 4;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable3, fishName) +
                    " " + context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else {
            biteRating[2] = 5;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureStable2, fishName) +
                    " " + context.getString(R.string.weatherFactorPressureExtraAttack543);
        }
        weatherOvercastPreset(3, 4, 4, 4, 5, 5, 2, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies. Winds up to 5 rate 5, and the month table peaks in
     * September and October.
     */
    private void bersh() {
        fishName = context.getString(R.string.fish_bersh).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 3, 4, 4, 4, 4, 4, 5, 5, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The stable-pressure preset applies, with month values of 5 from April to September and 1 in
     * December.
     */
    private void omyl() {
        fishName = context.getString(R.string.fish_omyl).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 3, 4, 5, 5, 5, 5, 5, 5, 4, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 3) lowers night to 3. Rising pressure is rewarded, and clear daytime rates 3
     * while overcast and light precipitation rate 5.
     */
    private void pelengas() {
        fishName = context.getString(R.string.fish_pelengas).toLowerCase();
        timePreset(5, 3);
        monthPreset(1, 1, 1, 2, 3, 4, 5, 5, 5, 3, 2, 1);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(3, 5) favours night. Falling pressure is rewarded, and winds up to 1 rate 0.
     */
    private void stavrida() {
        fishName = context.getString(R.string.fish_stavrida).toLowerCase();
        timePreset(3, 5);
        monthPreset(1, 1, 1, 1, 2, 3, 4, 5, 5, 3, 2, 1);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 3, 3, 1, 1);
        windSpeedPreset(0, 0, 1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(2, 5) makes daytime 2 and night 5. Clear daytime rates 4, one of the few tables
     * using that value.
     */
    private void sopa() {
        fishName = context.getString(R.string.fish_sopa).toLowerCase();
        timePreset(2, 5);
        monthPreset(2, 2, 4, 5, 5, 5, 5, 5, 5, 3, 2, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(4, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table builds to 5 in September and October. Clear daytime rates 2, and winds over
     * 1 and up to 5 rate 5.
     */
    private void sargan() {
        fishName = context.getString(R.string.fish_sargan).toLowerCase();
        timePreset(5, 3);
        monthPreset(1, 1, 1, 2, 2, 2, 3, 4, 5, 5, 3, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(2, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The weather table rates clear daytime 2 and plain rain 2. The month table has two peaks,
     * June and September to October, with 3 in July.
     */
    private void taimen() {
        fishName = context.getString(R.string.fish_taimen).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 2, 4, 5, 3, 4, 5, 5, 4, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(2, 3, 3, 3, 5, 5, 2, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Night rates 0. Falling pressure is rewarded, and winds up to 5 rate 5 with no calm penalty.
     */
    private void lyfar() {
        fishName = context.getString(R.string.fish_lyfar).toLowerCase();
        timePreset(5, 0);
        monthPreset(1, 1, 1, 1, 2, 3, 3, 5, 5, 4, 3, 2);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table peaks from September to November. Plain rain rates 2 and heavy rain 1.
     */
    private void kambala() {
        fishName = context.getString(R.string.fish_kambala).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 1, 2, 3, 3, 2, 3, 4, 5, 5, 5, 4);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 2, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_gorbusha supplies the name. Months from January to May and from
     * October to December rate 0. Pressure uses the wider stable bands, 0.25 through 1.2.
     */
    private void gorbysha() {
        fishName = context.getString(R.string.fish_gorbusha).toLowerCase();
        timePreset(5, 5);
        monthPreset(0, 0, 0, 0, 0, 2, 4, 5, 4, 0, 0, 0);
        pressureStablePreset(0.25, 0.40, 0.60, 0.85, 1.2);
        weatherOvercastPreset(3, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_barabula supplies the name. January to April and December rate 0, and
     * light precipitation rates 4.
     */
    private void barabylya() {
        fishName = context.getString(R.string.fish_barabula).toLowerCase();
        timePreset(5, 5);
        monthPreset(0, 0, 0, 0, 2, 3, 3, 4, 5, 4, 2, 0);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 4, 2, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Night rates 0, and windDirectionPreset(false) applies. The month table is 0 from January to
     * June, with the peak in October and November.
     */
    private void kizhuch() {
        fishName = context.getString(R.string.fish_kizhuch).toLowerCase();
        timePreset(5, 0);
        monthPreset(0, 0, 0, 0, 0, 0, 1, 2, 4, 5, 5, 4);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(3, 5, 5, 5, 5, 5, 4, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(false);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Night rates 0. The month table is non-zero only from July to November, with 5 in August and
     * September.
     */
    private void nerka() {
        fishName = context.getString(R.string.fish_nerka).toLowerCase();
        timePreset(5, 0);
        monthPreset(0, 0, 0, 0, 0, 0, 2, 5, 5, 3, 1, 0);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(3, 5, 5, 5, 5, 4, 3, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_largemouth_bass supplies the name. timePreset(5, 3) applies, and the
     * weather table gives 4 to few-cloud, cloud and fog, and 3 to plain rain.
     */
    private void bolsherotiy_bass() {
        fishName = context.getString(R.string.fish_largemouth_bass).toLowerCase();
        timePreset(5, 3);
        monthPreset(1, 1, 2, 2, 3, 4, 5, 5, 5, 5, 3, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(3, 4, 4, 4, 5, 5, 3, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Night rates 0, and January rates 0. Winds above 5.5 rate 0.
     */
    private void zmeegolov() {
        fishName = context.getString(R.string.fish_zmeegolov).toLowerCase();
        timePreset(5, 0);
        monthPreset(0, 1, 2, 3, 5, 5, 5, 5, 4, 3, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(3, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 0, 0, 0, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table never falls below 2. Winds above 7 rate 0, and light precipitation rates 2.
     */
    private void marinka() {
        fishName = context.getString(R.string.fish_marinka).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 4, 3);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(4, 5, 5, 5, 5, 2, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 3, 3, 1, 1, 1, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Grades pressure in its own branches, penalising rises and rewarding larger falls. The other
     * presets are shared with the rest of the species.
     */
    private void krappi() {
        fishName = context.getString(R.string.fish_krappi).toLowerCase();
        timePreset(5, 5);
        monthPreset(5, 5, 5, 5, 5, 4, 3, 3, 4, 5, 5, 5);
        // Rises are tested first, largest first: above 0.45 rates 0, above 0.3 rates 1, above 0.2
        // rates 2.
        if (pressure2 - pressure1 > 0.45) {
            biteRating[2] = 0;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureUp4, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraAttack0);
        } else if (pressure2 - pressure1 > 0.3) {
            biteRating[2] = 1;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureUp3, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack0);
        } else if (pressure2 - pressure1 > 0.2) {
            biteRating[2] = 2;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureUp2, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= 0.2) {
            biteRating[2] = 3;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureDown1, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (0.2 < pressure1 - pressure2 && pressure1 - pressure2 < 0.45) {
            biteRating[2] = 3;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureDown2, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (pressure1 - pressure2 >= 0.45) {
            biteRating[2] = 3;
            biteDescription[2] = context.getString(R.string.weatherFactorPressureDown3, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack543);
            if (pressure1 - pressure2 >= 0.8) {
                biteRating[2] = 4;
                biteDescription[2] = context.getString(R.string.weatherFactorPressureDown4, fishName) + " "
                        + context.getString(R.string.weatherFactorPressureExtraAttack543);
                if (pressure1 - pressure2 >= 1.2) {
                    biteRating[2] = 5;
                    biteDescription[2] = context.getString(R.string.weatherFactorPressureDown5, fishName) + " "
                            + context.getString(R.string.weatherFactorPressureExtraAttack543);
                }
            }
        }
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 2) gives night 2, which picks the middle night text because 2 is not below 2.
     * The month table never drops below 2.
     */
    private void solnechnik() {
        fishName = context.getString(R.string.fish_solnechnik).toLowerCase();
        timePreset(5, 2);
        monthPreset(2, 3, 4, 5, 5, 5, 5, 5, 4, 4, 3, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(2, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_ryapushka supplies the name. The month table is highest from January
     * to March and lowest from June to August.
     */
    private void ryapyshka() {
        fishName = context.getString(R.string.fish_ryapushka).toLowerCase();
        timePreset(5, 5);
        monthPreset(5, 5, 5, 4, 3, 2, 2, 2, 3, 3, 3, 4);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 4, 2, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(3, 5) favours night, and windDirectionPreset(false) applies. The month and
     * weather tables equal forel's, but the wind table differs.
     */
    private void kymzha() {
        fishName = context.getString(R.string.fish_kymzha).toLowerCase();
        timePreset(3, 5);
        monthPreset(5, 5, 5, 5, 5, 5, 3, 2, 3, 2, 2, 3);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(false);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_temniy_gorbyl supplies the name. The month table peaks from May to
     * August and falls to 1 in January and December.
     */
    private void temniy_gorbil() {
        fishName = context.getString(R.string.fish_temniy_gorbyl).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 2, 3, 4, 5, 5, 5, 5, 4, 3, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(4, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Every argument except the month table matches temniy_gorbil. From September on, this table
     * runs one step higher.
     */
    private void krasniy_gorbil() {
        fishName = context.getString(R.string.fish_krasniy_gorbyl).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 2, 3, 4, 5, 5, 5, 5, 5, 4, 3, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(4, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Rising pressure is rewarded. The month table has two peaks, April and October to November,
     * and falls to 1 in July.
     */
    private void lavrak() {
        fishName = context.getString(R.string.fish_lavrak).toLowerCase();
        timePreset(5, 5);
        monthPreset(2, 2, 4, 5, 3, 2, 1, 2, 3, 5, 5, 3);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table is 0 from January to June and in December. Pressure uses the wider stable
     * bands.
     */
    private void keta() {
        fishName = context.getString(R.string.fish_keta).toLowerCase();
        timePreset(5, 5);
        monthPreset(0, 0, 0, 0, 0, 0, 2, 4, 5, 4, 2, 0);
        pressureStablePreset(0.25, 0.40, 0.60, 0.85, 1.2);
        weatherOvercastPreset(3, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Falling pressure is rewarded. Clear daytime rates 3 and few clouds 4. Winds up to 1 rate 0.
     */
    private void snyk() {
        fishName = context.getString(R.string.fish_snyk).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 2, 4, 5, 5, 5, 4, 3, 3, 2, 1, 1);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 4, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(0, 0, 1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 3) applies. This wind table rates 3 for winds over 1 and up to 3, and 5 only
     * for winds over 3 and up to 5.
     */
    private void loban() {
        fishName = context.getString(R.string.fish_loban).toLowerCase();
        timePreset(5, 3);
        monthPreset(1, 1, 1, 1, 2, 3, 4, 5, 5, 4, 3, 1);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_smallmouth_bass supplies the name. The time and month tables match
     * bolsherotiy_bass, but overcast rates only 3 here.
     */
    private void malorotiy_bass() {
        fishName = context.getString(R.string.fish_smallmouth_bass).toLowerCase();
        timePreset(5, 3);
        monthPreset(1, 1, 2, 2, 3, 4, 5, 5, 5, 5, 3, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 2, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table is 0 from January to April, in November and in December. Pressure uses the
     * wider stable bands.
     */
    private void chavicha() {
        fishName = context.getString(R.string.fish_chavicha).toLowerCase();
        timePreset(5, 5);
        monthPreset(0, 0, 0, 0, 4, 5, 5, 4, 3, 1, 0, 0);
        pressureStablePreset(0.25, 0.40, 0.60, 0.85, 1.2);
        weatherOvercastPreset(3, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_vyun supplies the name. December rates 0, and light precipitation
     * rates 1.
     */
    private void viun() {
        fishName = context.getString(R.string.fish_vyun).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 3, 5, 5, 5, 5, 5, 4, 1, 0);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_kanalniy_som supplies the name. Falling pressure is rewarded, and the
     * month table dips to 4 in June and July.
     */
    private void kanalniy_somik() {
        fishName = context.getString(R.string.fish_kanalniy_som).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 2, 3, 5, 5, 4, 4, 5, 5, 3, 2, 1);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Winds over 1 and up to 3 rate 5, and anything above 6.5 rates 0. The month table is 1 from
     * January to March.
     */
    private void dorada() {
        fishName = context.getString(R.string.fish_dorada).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 1, 3, 4, 5, 5, 5, 5, 4, 3, 2);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 3, 1, 1, 1);
        windSpeedPreset(1, 1, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 0, 0, 0, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_virezub supplies the name. timePreset(3, 5) and the wider stable bands
     * apply. This wind table keeps 5 up to 6.
     */
    private void virezyb() {
        fishName = context.getString(R.string.fish_virezub).toLowerCase();
        timePreset(3, 5);
        monthPreset(1, 1, 2, 3, 4, 5, 5, 5, 5, 3, 2, 1);
        pressureStablePreset(0.25, 0.40, 0.60, 0.85, 1.2);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 1, 1, 1, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Falling pressure is rewarded. The weather table matches sazan's, and the month table peaks
     * from May to September.
     */
    private void ribec() {
        fishName = context.getString(R.string.fish_ribec).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 2, 4, 5, 5, 5, 5, 5, 3, 1, 1);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 1, 1, 1, 1, 1, 0, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Pressure uses the wider stable bands. Plain rain rates 3, and winds up to 4 rate 5.
     */
    private void moiva() {
        fishName = context.getString(R.string.fish_moiva).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 1, 2, 4, 5, 5, 5, 4, 3, 2, 1, 1);
        pressureStablePreset(0.25, 0.40, 0.60, 0.85, 1.2);
        weatherOvercastPreset(5, 5, 5, 5, 5, 5, 3, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 1, 0);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 1) applies. At night the slot is 1, which selects the lowest night text
     * because 1 is below 2.
     */
    private void golec() {
        fishName = context.getString(R.string.fish_golec).toLowerCase();
        timePreset(5, 1);
        monthPreset(1, 1, 2, 3, 5, 5, 5, 5, 5, 4, 2, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(1, 3, 3, 3, 5, 5, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Picks the time table by month, then continues with a rising-pressure profile.
     */
    private void polosatiy_lavrak() {
        fishName = context.getString(R.string.fish_polosatiy_lavrak).toLowerCase();
        // June and July (month 5 and 6) make night rate 5. Every other month, including
        // out-of-range values, rates night 3.
        if (5 <= month && month < 7) {
            timePreset(5, 5);
        } else {
            timePreset(5, 3);
        }
        monthPreset(1, 1, 2, 3, 5, 5, 4, 4, 5, 5, 3, 1);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(3, 4, 4, 4, 5, 5, 1, 1);
        windSpeedPreset(0, 0, 1, 1, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Calls windDirectionPreset(false). The month table is highest from December to April and
     * drops to 1 in July.
     */
    private void treska() {
        fishName = context.getString(R.string.fish_treska).toLowerCase();
        timePreset(5, 5);
        monthPreset(5, 5, 5, 5, 3, 3, 1, 2, 3, 3, 4, 5);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 5, 1, 1);
        windSpeedPreset(5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1, 1, 0);
        windDirectionPreset(false);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(4, 5) makes daytime 4, which is not below 4 and so still selects the top day
     * text.
     */
    private void skymbriya() {
        fishName = context.getString(R.string.fish_skymbriya).toLowerCase();
        timePreset(4, 5);
        monthPreset(1, 1, 2, 3, 4, 5, 5, 5, 5, 3, 2, 1);
        pressureUpPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The month table rates 5 from October through March in the winter direction, and falls to 1
     * from June to August.
     */
    private void ovechya_golova() {
        fishName = context.getString(R.string.fish_ovechya_golova).toLowerCase();
        timePreset(5, 5);
        monthPreset(5, 5, 5, 3, 2, 1, 1, 1, 2, 3, 4, 5);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(3, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(1, 1, 3, 3, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * The resource key fish_seriy_lycian supplies the name. Falling pressure is rewarded. Winds up
     * to 1 rate 2.
     */
    private void seriy_lucian() {
        fishName = context.getString(R.string.fish_seriy_lycian).toLowerCase();
        timePreset(5, 5);
        monthPreset(1, 2, 3, 4, 5, 5, 5, 5, 5, 5, 4, 2);
        pressureDownPreset(1.2, 0.8, 0.45, 0.20);
        weatherOvercastPreset(4, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(2, 2, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * timePreset(5, 3) lowers night to 3. The stable-pressure preset applies, and the wind table
     * matches seriy_lucian's.
     */
    private void seld() {
        fishName = context.getString(R.string.fish_seld).toLowerCase();
        timePreset(5, 3);
        monthPreset(1, 1, 2, 4, 5, 5, 5, 4, 3, 2, 1, 1);
        pressureStablePreset(0.2, 0.3, 0.45, 0.7, 1);
        weatherOvercastPreset(5, 5, 5, 5, 5, 3, 1, 1);
        windSpeedPreset(2, 2, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 1, 1, 1, 1);
        windDirectionPreset(true);
        moonPhasePreset();
        geomagneticPreset();
        calculateFinalRate();
    }

    /**
     * Fills slot 0. When both arguments are equal, the value is used without asking TimeHelper,
     * and the shared text is shown. Otherwise isDay selects the day or night value, and the text
     * band is chosen by that value: below 2, below 4, or 4 and up.
     */
    private void timePreset(int timeDay, int timeNight) {
        // Capitalises the first character for texts that start the sentence. This needs a
        // non-empty fishName, so every species routine must set the name before calling this
        // preset.
        String fish_nameUper = fishName.substring(0, 1).toUpperCase() + fishName.substring(1);
        String string_day_night;
        if (timeDay == timeNight) {
            biteRating[0] = timeDay;
            string_day_night = context.getString(R.string.weatherFactorDayNight5, fish_nameUper);
        } else if (timeHelper.isDay(sunRise, sunSet, time)) {
            biteRating[0] = timeDay;
            if (timeDay < 2) {
                string_day_night = context.getString(R.string.weatherFactorDay2, fish_nameUper);
            } else if (timeDay < 4) {
                string_day_night = context.getString(R.string.weatherFactorDay3, fish_nameUper);
            } else {
                string_day_night = context.getString(R.string.weatherFactorDay5, fish_nameUper);
            }
        } else {
            biteRating[0] = timeNight;
            if (timeNight < 2) {
                string_day_night = context.getString(R.string.weatherFactorNight0, fish_nameUper);
            } else if (timeNight < 4) {
                string_day_night = context.getString(R.string.weatherFactorNight3, fish_nameUper);
            } else {
                string_day_night = context.getString(R.string.weatherFactorNight5, fish_nameUper);
            }
        }
        // The text is prefixed with the rating, for example "(5) ".
        biteDescription[0] = "(" + biteRating[0] + ") " + string_day_night;
    }

    /**
     * Fills slot 4 from an 18-entry table. wind0 covers speeds up to 0.5 and each following entry
     * covers the next 0.5 step, so wind17 covers speeds above 8.5 and up to 9. For example, a
     * speed of 3.2 uses wind6. Speeds above 9 rate 0.
     */
    private void windSpeedPreset(int wind0, int wind1, int wind2, int wind3,
                                 int wind4, int wind5, int wind6, int wind7,
                                 int wind8, int wind9,
                                 int wind10, int wind11, int wind12,
                                 int wind13, int wind14, int wind15,
                                 int wind16, int wind17) {
        String bite;
        String bite_message;
        // Each branch chooses a speed-band text and a good or bad remark: values above 2 count as
        // good.
        if (windSpeed <= 0.5) {
            biteRating[4] = wind0;
            biteDescription[4] = context.getString(R.string.weatherFactorWind0);
            if (wind0 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood0);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 1) {
            biteRating[4] = wind1;
            biteDescription[4] = context.getString(R.string.weatherFactorWind0);
            if (wind1 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood0);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 1.5) {
            biteRating[4] = wind2;
            biteDescription[4] = context.getString(R.string.weatherFactorWind1);
            if (wind2 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood12);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 2) {
            biteRating[4] = wind3;
            biteDescription[4] = context.getString(R.string.weatherFactorWind1);
            if (wind3 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood12);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 2.5) {
            biteRating[4] = wind4;
            biteDescription[4] = context.getString(R.string.weatherFactorWind1);
            if (wind4 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood12);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 3) {
            biteRating[4] = wind5;
            biteDescription[4] = context.getString(R.string.weatherFactorWind2);
            if (wind5 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood12);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 3.5) {
            biteRating[4] = wind6;
            biteDescription[4] = context.getString(R.string.weatherFactorWind2);
            if (wind6 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood12);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 4) {
            biteRating[4] = wind7;
            biteDescription[4] = context.getString(R.string.weatherFactorWind3);
            if (wind7 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood34);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 4.5) {
            biteRating[4] = wind8;
            biteDescription[4] = context.getString(R.string.weatherFactorWind3);
            if (wind8 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood34);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad03);
            }
        } else if (windSpeed <= 5) {
            biteRating[4] = wind9;
            biteDescription[4] = context.getString(R.string.weatherFactorWind4);
            if (wind9 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood34);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 5.5) {
            biteRating[4] = wind10;
            biteDescription[4] = context.getString(R.string.weatherFactorWind4);
            if (wind10 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood34);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 6) {
            biteRating[4] = wind11;
            biteDescription[4] = context.getString(R.string.weatherFactorWind4);
            if (wind11 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood34);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 6.5) {
            biteRating[4] = wind12;
            biteDescription[4] = context.getString(R.string.weatherFactorWind4);
            if (wind12 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood34);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 7) {
            biteRating[4] = wind13;
            biteDescription[4] = context.getString(R.string.weatherFactorWind5);
            if (wind13 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood57);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 7.5) {
            biteRating[4] = wind14;
            biteDescription[4] = context.getString(R.string.weatherFactorWind5);
            if (wind14 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood57);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 8) {
            biteRating[4] = wind15;
            biteDescription[4] = context.getString(R.string.weatherFactorWind5);
            if (wind15 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood57);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 8.5) {
            biteRating[4] = wind16;
            biteDescription[4] = context.getString(R.string.weatherFactorWind6);
            if (wind16 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood57);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else if (windSpeed <= 9) {
            biteRating[4] = wind17;
            biteDescription[4] = context.getString(R.string.weatherFactorWind6);
            if (wind17 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood57);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad46);
            }
        } else {
            biteRating[4] = 0;
            biteDescription[4] = context.getString(R.string.weatherFactorWind7);
            if (wind16 > 2) {
                bite_message = context.getString(R.string.weatherFactorGood57);
            } else {
                bite_message = context.getString(R.string.weatherFactorBad7);
            }
        }
        // The grade text is picked from the rating before the frost adjustment below.
        if (biteRating[4] != 0) {
            if (biteRating[4] != 1) {
                if (biteRating[4] != 2) {
                    if (biteRating[4] != 3) {
                        if (biteRating[4] != 4) {
                            bite = context.getString(R.string.weatherFactorWindRate5, biteDescription[4]);
                        } else {
                            bite = context.getString(R.string.weatherFactorWindRate4, biteDescription[4]);
                        }
                    } else {
                        bite = context.getString(R.string.weatherFactorWindRate3, biteDescription[4]);
                    }
                } else {
                    bite = context.getString(R.string.weatherFactorWindRate2, biteDescription[4]);
                }
            } else {
                bite = context.getString(R.string.weatherFactorWindRate1, biteDescription[4]);
            }
        } else {
            bite = context.getString(R.string.weatherFactorWindRate0, biteDescription[4]);
        }
        // Below 0 degrees the remark is replaced by a winter text.
        if (temperature < 0) {
            if (windSpeed > 9) {
                bite_message = context.getString(R.string.weatherFactorWindWinter7);
            } else {
                bite_message = context.getString(R.string.weatherFactorWindWinter06);
                // For winds up to 9 in frost, the rating is raised by 2 and capped at 5. For
                // example, 1 becomes 3 and 4 becomes 5, while the grade text keeps the earlier
                // value.
                biteRating[4] = Math.min(biteRating[4] + 2, 5);
            }
        }
        // The final string combines the adjusted rating, the grade text and the remark.
        biteDescription[4] = "(" + biteRating[4] + ") " + bite + " " + bite_message;
    }

    /**
     * Fills slot 2 for species that prefer falling pressure. The fall is pressure1 minus
     * pressure2, and the thresholds are checked from the largest down. With (1.2, 0.8, 0.45,
     * 0.20), falls of 1.3, 0.9 and 0.5 rate 5, 4 and 3, a fall of 0.3 rates 2, and a change within
     * 0.2 either way rates 1.
     */
    private void pressureDownPreset(double pressure05, double pressure04, double pressure03, double pressure02) {
        String string_pressure;
        if (pressure1 - pressure2 >= pressure05) {
            biteRating[2] = 5;
            string_pressure = context.getString(R.string.weatherFactorPressureDown5, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (pressure1 - pressure2 >= pressure04) {
            biteRating[2] = 4;
            string_pressure = context.getString(R.string.weatherFactorPressureDown4, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (pressure1 - pressure2 >= pressure03) {
            biteRating[2] = 3;
            string_pressure = context.getString(R.string.weatherFactorPressureDown3, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (pressure1 - pressure2 > pressure02) {
            biteRating[2] = 2;
            string_pressure = context.getString(R.string.weatherFactorPressureDown2, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack21);
        } else if (Math.abs(pressure1 - pressure2) <= pressure02) {
            biteRating[2] = 1;
            string_pressure = context.getString(R.string.weatherFactorPressureDown1, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack21);
        } else {
            biteRating[2] = 0;
            string_pressure = context.getString(R.string.weatherFactorPressureDown0, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraAttack0);
        }
        biteDescription[2] = "(" + biteRating[2] + ") " + string_pressure;
    }

    /**
     * Mirror of pressureDownPreset that measures the rise as pressure2 minus pressure1. With the
     * usual thresholds, a rise of 0.5 rates 3 and a fall of 0.5 rates 0.
     */
    private void pressureUpPreset(double pressure05, double pressure04, double pressure03, double pressure02) {
        String string_pressure;
        if (pressure2 - pressure1 >= pressure05) {
            biteRating[2] = 5;
            string_pressure = context.getString(R.string.weatherFactorPressureUp5, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (pressure2 - pressure1 >= pressure04) {
            biteRating[2] = 4;
            string_pressure = context.getString(R.string.weatherFactorPressureUp4, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (pressure2 - pressure1 >= pressure03) {
            biteRating[2] = 3;
            string_pressure = context.getString(R.string.weatherFactorPressureUp3, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack543);
        } else if (pressure2 - pressure1 > pressure02) {
            biteRating[2] = 2;
            string_pressure = context.getString(R.string.weatherFactorPressureUp2, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack21);
        } else if (Math.abs(pressure2 - pressure1) <= pressure02) {
            biteRating[2] = 1;
            string_pressure = context.getString(R.string.weatherFactorPressureUp1, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraAttack21);
        } else {
            biteRating[2] = 0;
            string_pressure = context.getString(R.string.weatherFactorPressureUp0, fishName) + " " +
                    context.getString(R.string.weatherFactorPressureExtraAttack0);
        }
        biteDescription[2] = "(" + biteRating[2] + ") " + string_pressure;
    }

    /**
     * Fills slot 2 for species that prefer steady pressure. It grades the absolute change against
     * five ascending limits. With (0.2, 0.3, 0.45, 0.7, 1), a change of 0.25 rates 4, 0.5 rates 2,
     * and 1.3 rates 0. The wider set (0.25, 0.40, 0.60, 0.85, 1.2) lets the same 0.5 change rate
     * 3.
     */
    private void pressureStablePreset(double pressure05, double pressure04, double pressure03, double pressure02, double pressure01) {
        String string_pressure;
        if (Math.abs(pressure1 - pressure2) <= pressure05) {
            biteRating[2] = 5;
            string_pressure = context.getString(R.string.weatherFactorPressureStable5, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= pressure04) {
            biteRating[2] = 4;
            string_pressure = context.getString(R.string.weatherFactorPressureStable4, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= pressure03) {
            biteRating[2] = 3;
            string_pressure = context.getString(R.string.weatherFactorPressureStable3, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable543);
        } else if (Math.abs(pressure1 - pressure2) <= pressure02) {
            biteRating[2] = 2;
            string_pressure = context.getString(R.string.weatherFactorPressureStable2, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable210);
        } else if (Math.abs(pressure1 - pressure2) <= pressure01) {
            biteRating[2] = 1;
            string_pressure = context.getString(R.string.weatherFactorPressureStable1, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable210);
        } else {
            biteRating[2] = 0;
            string_pressure = context.getString(R.string.weatherFactorPressureStable0, fishName) + " "
                    + context.getString(R.string.weatherFactorPressureExtraStable210);
        }
        biteDescription[2] = "(" + biteRating[2] + ") " + string_pressure;
    }

    /**
     * Fills slot 3 from the Russian weather text in description. The arguments are the ratings for
     * a clear day, few clouds, cloud, fog, overcast, light precipitation, plain rain or heavy
     * snowfall, and heavy rain. For example, shuka's (1,3,3,3,5,5,1,1) gives a clear day 1 and
     * overcast 5.
     */
    private void weatherOvercastPreset(int clear1, int overcast1, int clouds1, int fog1, int clear2,
                                       int blizzard, int heavyRainSnow, int storm) {
        String string_weather;
        String bite_weather = "";
        // A switch on a String throws NullPointerException when description is null. A text with
        // no case leaves slot 3's rating from before, and the remark stays empty.
        switch (description) {
            case "снегопад":
            case "снег с дождем":
            case "небольшой дождь":
            case "мокрый снег":
                // For precipitation at exactly 0 degrees or below, the rating is raised instead:
                // by 2 when it is below 2, otherwise by 1, capped at 5. For example, blizzard 1 in
                // frost becomes 3.
                if (temperature > 0) {
                    biteRating[3] = blizzard;
                    if (blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5LightRain);
                    } else if (blizzard > 1) {
                        bite_weather = context.getString(R.string.weatherFactor3LightRain);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor1LightRain);
                    }
                } else {
                    if (blizzard < 2) {
                        biteRating[3] = Math.min(5, blizzard + 2);
                    } else {
                        biteRating[3] = Math.min(5, blizzard + 1);
                    }
                    bite_weather = context.getString(R.string.weatherFactorWinter);
                }
                break;
            // This group is rated directly from the overcast argument clear2 at any time of day.
            // The remark depends on whether clear1 and blizzard are above 3, or on isDay when
            // clear2 is lower.
            case "небольшой снегопад":
            case "пасмурно":
                boolean isDay = timeHelper.isDay(sunRise, sunSet, time);
                biteRating[3] = clear2;
                if (clear2 > 3) {
                    if (clear1 > 3 && blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoBigRain);
                    } else if (clear1 > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoRain);
                    } else if (blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSunNoRain);
                    }
                } else if (clear2 > 1) {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor3Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                } else {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor1Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                }
                break;
            // Every thunderstorm text rates 0 regardless of the species table.
            case "гроза с дождем":
            case "гроза с сильным дождем":
            case "гроза":
            case "гроза с небольшим дождем":
                biteRating[3] = 0;
                bite_weather = context.getString(R.string.weatherFactor0Thunder);
                break;
            // At night the rating is the larger of the cloud value and the overcast value. For
            // example, clouds1 3 with clear2 5 gives 5 after dark.
            case "облачно":
                isDay = timeHelper.isDay(sunRise, sunSet, time);
                if (isDay) {
                    biteRating[3] = clouds1;
                } else {
                    biteRating[3] = Math.max(clouds1, clear2);
                }
                if (clouds1 > 3) {
                    if (clear1 > 3 && blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoBigRain);
                    } else if (clear1 > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoRain);
                    } else if (blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSunNoRain);
                    }
                } else if (clouds1 > 1) {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor3Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                } else {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor1Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                }
                break;
            // Heavy rain uses storm. Above 0 degrees, values above 1 get the milder remark. In
            // frost, the same +2 or +1 boost as the light precipitation group applies.
            case "сильный дождь":
                if (temperature > 0) {
                    biteRating[3] = storm;
                    if (storm > 1) {
                        bite_weather = context.getString(R.string.weatherFactor3BigRain);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor1BigRain);
                    }
                } else {
                    if (storm < 2) {
                        biteRating[3] = Math.min(5, storm + 2);
                    } else {
                        biteRating[3] = Math.min(5, storm + 1);
                    }
                    bite_weather = context.getString(R.string.weatherFactorWinter);
                }
                break;
            // Clear sky at night also takes the larger of clear1 and clear2. So shuka's clear-day
            // 1 becomes 5 after dark.
            case "ясно":
                isDay = timeHelper.isDay(sunRise, sunSet, time);
                if (isDay) {
                    biteRating[3] = clear1;
                } else {
                    biteRating[3] = Math.max(clear1, clear2);
                }
                // For clear sky the remark looks at blizzard above 2, while the other sky cases
                // compare blizzard above 3.
                if (clear1 > 3) {
                    if (blizzard > 2) {
                        bite_weather = context.getString(R.string.weatherFactor5NoBigRain);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoRain);
                    }
                } else if (clear1 > 1) {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor3Sun);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                } else {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor1Sun);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                }
                break;
            case "малооблачно":
                isDay = timeHelper.isDay(sunRise, sunSet, time);
                if (isDay) {
                    biteRating[3] = overcast1;
                } else {
                    biteRating[3] = Math.max(overcast1, clear2);
                }
                if (overcast1 > 3) {
                    if (clear1 > 3 && blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoBigRain);
                    } else if (clear1 > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoRain);
                    } else if (blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSunNoRain);
                    }
                } else if (overcast1 > 1) {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor3Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                } else {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor1Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                }
                break;
            // Plain rain and heavy snowfall share heavyRainSnow, with bands of above 3, above 1,
            // and otherwise, when it is above 0 degrees.
            case "дождь":
            case "сильный снегопад":
                if (temperature > 0) {
                    biteRating[3] = heavyRainSnow;
                    if (heavyRainSnow > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5Rain);
                    } else if (heavyRainSnow > 1) {
                        bite_weather = context.getString(R.string.weatherFactor3Rain);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor1Rain);
                    }
                } else {
                    if (heavyRainSnow < 2) {
                        biteRating[3] = Math.min(5, heavyRainSnow + 2);
                    } else {
                        biteRating[3] = Math.min(5, heavyRainSnow + 1);
                    }
                    bite_weather = context.getString(R.string.weatherFactorWinter);
                }
                break;
            // Fog follows the same pattern as cloud, using fog1 by day and the larger of fog1 and
            // clear2 at night.
            case "туман":
                isDay = timeHelper.isDay(sunRise, sunSet, time);
                if (isDay) {
                    biteRating[3] = fog1;
                } else {
                    biteRating[3] = Math.max(fog1, clear2);
                }
                if (fog1 > 3) {
                    if (clear1 > 3 && blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoBigRain);
                    } else if (clear1 > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoRain);
                    } else if (blizzard > 3) {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSunNoRain);
                    }
                } else if (fog1 > 1) {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor3Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                } else {
                    if (isDay) {
                        bite_weather = context.getString(R.string.weatherFactor1Cloud);
                    } else {
                        bite_weather = context.getString(R.string.weatherFactor5NoSun);
                    }
                }
                break;
        }
        // The species-level grade text comes from the final rating, including any frost boost or
        // night maximum.
        if (biteRating[3] != 0) {
            if (biteRating[3] != 1) {
                if (biteRating[3] != 2) {
                    if (biteRating[3] != 3) {
                        if (biteRating[3] != 4) {
                            string_weather = context.getString(R.string.weatherFactorWeather5, fishName);
                        } else {
                            string_weather = context.getString(R.string.weatherFactorWeather4, fishName);
                        }
                    } else {
                        string_weather = context.getString(R.string.weatherFactorWeather3, fishName);
                    }
                } else {
                    string_weather = context.getString(R.string.weatherFactorWeather2, fishName);
                }
            } else {
                string_weather = context.getString(R.string.weatherFactorWeather1, fishName);
            }
        } else {
            string_weather = context.getString(R.string.weatherFactorWeather0, fishName);
        }
        biteDescription[3] = "(" + biteRating[3] + ") " + string_weather + " " + bite_weather;
    }

    /**
     * Fills slot 1 from the table entry for the current month, where 0 is January and 11 is
     * December. Seasonal remark texts group the months: 0, 1 and 11 use the cold texts, 2 to 4 the
     * rising texts, 5 to 7 the warm texts, and 8 to 10 the declining texts. Within a group, values
     * above 3 and above 1 select the stronger texts.
     */
    private void monthPreset(int january, int february, int march, int april, int may, int june,
                             int july, int august, int september, int october, int november,
                             int december) {
        String string_month = "";
        // A month outside 0 to 11 matches no case, so slot 1 keeps its previous rating and the
        // remark stays empty.
        switch (month) {
            case 0:
                biteRating[1] = january;
                if (january > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthCold5);
                } else if (january > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthCold3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthCold1);
                }
                break;
            case 1:
                biteRating[1] = february;
                if (february > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthCold5);
                } else if (february > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthCold3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthCold1);
                }
                break;
            case 2:
                biteRating[1] = march;
                if (march > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthRise5);
                } else if (march > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthRise3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthRise1);
                }
                break;
            case 3:
                biteRating[1] = april;
                if (april > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthRise5);
                } else if (april > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthRise3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthRise1);
                }
                break;
            case 4:
                biteRating[1] = may;
                if (may > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthRise5);
                } else if (may > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthRise3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthRise1);
                }
                break;
            case 5:
                biteRating[1] = june;
                if (june > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthWarm5);
                } else if (june > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthWarm3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthWarm1);
                }
                break;
            case 6:
                biteRating[1] = july;
                if (july > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthWarm5);
                } else if (july > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthWarm3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthWarm1);
                }
                break;
            case 7:
                biteRating[1] = august;
                if (august > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthWarm5);
                } else if (august > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthWarm3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthWarm1);
                }
                break;
            case 8:
                biteRating[1] = september;
                if (september > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthDown5);
                } else if (september > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthDown3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthDown1);
                }
                break;
            case 9:
                biteRating[1] = october;
                if (october > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthDown5);
                } else if (october > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthDown3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthDown1);
                }
                break;
            case 10:
                biteRating[1] = november;
                if (november > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthDown5);
                } else if (november > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthDown3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthDown1);
                }
                break;
            case 11:
                biteRating[1] = december;
                if (december > 3) {
                    string_month = context.getString(R.string.weatherFactorMonthCold5);
                } else if (december > 1) {
                    string_month = context.getString(R.string.weatherFactorMonthCold3);
                } else {
                    string_month = context.getString(R.string.weatherFactorMonthCold1);
                }
                break;
        }
        // The grade text has its own level for each rating from 0 to 5. Values outside that range
        // fall through to the level-5 text.
        String bite;
        if (biteRating[1] != 0) {
            if (biteRating[1] != 1) {
                if (biteRating[1] != 2) {
                    if (biteRating[1] != 3) {
                        if (biteRating[1] != 4) {
                            bite = context.getString(R.string.weatherFactorMonth5, fishName);
                        } else {
                            bite = context.getString(R.string.weatherFactorMonth4, fishName);
                        }
                    } else {
                        bite = context.getString(R.string.weatherFactorMonth3, fishName);
                    }
                } else {
                    bite = context.getString(R.string.weatherFactorMonth2, fishName);
                }
            } else {
                bite = context.getString(R.string.weatherFactorMonth1, fishName);
            }
        } else {
            bite = context.getString(R.string.weatherFactorMonth0, fishName);
        }
        biteDescription[1] = "(" + biteRating[1] + ") " + bite + " " + string_month;
    }

    /**
     * Fills slot 5 from the Russian compass abbreviation in windDegrees. With goodWind true, "Ю",
     * "ЮЗ" and "З" rate 5, "ЮВ" and "СЗ" 3, "С" and "В" 1, and "СВ" 0. False reverses the
     * preference. Wind speed and temperature then add a bonus capped at 5.
     */
    private void windDirectionPreset(boolean goodWind) {
        String string_direction = "";
        String bite_winter = "";
        if (goodWind) {
            switch (windDegrees) {
                case "Ю":
                case "ЮЗ":
                case "З":
                    biteRating[5] = 5;
                    string_direction = context.getString(R.string.weatherFactorWindDirection4Extra);
                    break;
                case "ЮВ":
                case "СЗ":
                    biteRating[5] = 3;
                    string_direction = context.getString(R.string.weatherFactorWindDirection3Extra);
                    break;
                case "СВ":
                    biteRating[5] = 0;
                    string_direction = context.getString(R.string.weatherFactorWindDirection1Extra);
                    break;
                case "С":
                case "В":
                    biteRating[5] = 1;
                    string_direction = context.getString(R.string.weatherFactorWindDirection2Extra);
                    break;
            }
        } else {
            switch (windDegrees) {
                case "Ю":
                case "ЮЗ":
                case "З":
                    biteRating[5] = 0;
                    string_direction = context.getString(R.string.weatherFactorWindDirection4Extra);
                    break;
                case "ЮВ":
                case "СЗ":
                    biteRating[5] = 2;
                    string_direction = context.getString(R.string.weatherFactorWindDirection3Extra);
                    break;
                case "СВ":
                    biteRating[5] = 5;
                    string_direction = context.getString(R.string.weatherFactorWindDirection1Extra);
                    break;
                case "С":
                case "В":
                    biteRating[5] = 4;
                    string_direction = context.getString(R.string.weatherFactorWindDirection2Extra);
                    break;
            }
        }
        // The grade text comes from the direction rating before the speed bonus. For unmatched
        // abbreviations, it comes from whatever slot 5 held before.
        String bite;
        if (biteRating[5] != 0) {
            if (biteRating[5] != 1) {
                if (biteRating[5] != 2) {
                    if (biteRating[5] != 3) {
                        if (biteRating[5] != 4) {
                            bite = context.getString(R.string.weatherFactorWindDirection5);
                        } else {
                            bite = context.getString(R.string.weatherFactorWindDirection4);
                        }
                    } else {
                        bite = context.getString(R.string.weatherFactorWindDirection3);
                    }
                } else {
                    bite = context.getString(R.string.weatherFactorWindDirection2);
                }
            } else {
                bite = context.getString(R.string.weatherFactorWindDirection1);
            }
        } else {
            bite = context.getString(R.string.weatherFactorWindDirection0);
        }
        // In frost, winds up to 1 force 5, and stronger winds add 4, 3 or 2 by speed band. For
        // example, "СВ" with goodWind true at speed 2.5 gives 0 + 3 = 3.
        if (temperature < 0) {
            bite_winter = context.getString(R.string.weatherFactorWindDirection1ExtraWinter);
            if (windSpeed <= 1) {
                biteRating[5] = 5;
            } else if (windSpeed <= 2) {
                biteRating[5] = Math.min(5, biteRating[5] + 4);
            } else if (windSpeed <= 3) {
                biteRating[5] = Math.min(5, biteRating[5] + 3);
            } else {
                biteRating[5] = Math.min(5, biteRating[5] + 2);
            }
        } else {
            // Above 0 degrees only light wind helps: up to 1 adds 3, up to 2 adds 2, up to 3 adds
            // 1. Stronger winds keep the direction rating and leave the extra text empty. For
            // example, a rating of 1 at speed 1.8 becomes 3.
            if (windSpeed <= 1) {
                biteRating[5] = Math.min(5, biteRating[5] + 3);
                bite_winter = context.getString(R.string.weatherFactorWindDirectionExtra3);
            } else if (windSpeed <= 2) {
                biteRating[5] = Math.min(5, biteRating[5] + 2);
                bite_winter = context.getString(R.string.weatherFactorWindDirectionExtra2);
            } else if (windSpeed <= 3) {
                biteRating[5] = Math.min(5, biteRating[5] + 1);
                bite_winter = context.getString(R.string.weatherFactorWindDirectionExtra1);
            }
        }
        // The extra text may be empty, which leaves a trailing space in the result.
        biteDescription[5] = "(" + biteRating[5] + ") " + bite + " " + string_direction +
                " " + bite_winter;
    }

    /**
     * Fills slot 6 from moonDay. Days 1 and 15 rate 1, days 14 and 29 rate 2, and days 2, 12, 13,
     * 16, 27 and 28 rate 3. Days 9 to 11 and 24 to 26 rate 4.
     */
    private void moonPhasePreset() {
        String string_moon = "";
        if (moonDay == 1 || moonDay == 15) {
            biteRating[6] = 1;
            string_moon = context.getString(R.string.weatherFactorMoon1);
        } else if (moonDay == 14 || moonDay == 29) {
            biteRating[6] = 2;
            string_moon = context.getString(R.string.weatherFactorMoon2);
        } else if (moonDay == 2 || moonDay == 13 || moonDay == 16 || moonDay == 27 ||
                moonDay == 12 || moonDay == 28) {
            biteRating[6] = 3;
            string_moon = context.getString(R.string.weatherFactorMoon3);
        } else if ((9 <= moonDay && moonDay <= 11) || (24 <= moonDay && moonDay <= 26)) {
            biteRating[6] = 4;
            string_moon = context.getString(R.string.weatherFactorMoon4);
        } else {
            biteRating[6] = 5;
            string_moon = context.getString(R.string.weatherFactorMoon5);
        }
        biteDescription[6] = "(" + biteRating[6] + ") " + string_moon;
    }

    /**
     * Fills slot 7 from the geomagnetic level. Levels 0 to 2 rate 5, and each step from 3 to 6
     * lowers the rating by one, so 6 rates 1.
     */
    private void geomagneticPreset() {
        String string_geomagnetic;
        switch (geomagnetic) {
            case 0:
            case 1:
            case 2:
                biteRating[7] = 5;
                string_geomagnetic = context.getString(R.string.weatherFactorGeomagnetic5);
                break;
            case 3:
                biteRating[7] = 4;
                string_geomagnetic = context.getString(R.string.weatherFactorGeomagnetic4);
                break;
            case 4:
                biteRating[7] = 3;
                string_geomagnetic = context.getString(R.string.weatherFactorGeomagnetic3);
                break;
            case 5:
                biteRating[7] = 2;
                string_geomagnetic = context.getString(R.string.weatherFactorGeomagnetic2);
                break;
            case 6:
                biteRating[7] = 1;
                string_geomagnetic = context.getString(R.string.weatherFactorGeomagnetic1);
                break;
            // Levels of 7 and above, and any negative level, rate 0.
            default:
                biteRating[7] = 0;
                string_geomagnetic = context.getString(R.string.weatherFactorGeomagnetic0);
                break;
        }
        biteDescription[7] = "(" + biteRating[7] + ") " + string_geomagnetic;

    }

    /**
     * Combines the eight slots into bite. It must run after every slot is filled, which is why
     * each species routine and fishCalculateCustom call it last. For example, ratings
     * {5,4,2,5,3,5,4,5} with factor 2 switched off become {5,4,5,5,3,5,4,5}, and bite is 3.
     */
    private void calculateFinalRate() {
        Converter converter = new Converter();
        StorageManager manager = new StorageManager(context);
        // The stored nibble_factors value is split on ":" and its first eight parts are read, so
        // fewer than eight parts throws ArrayIndexOutOfBoundsException. A new StorageManager is
        // created on each call.
        String[] bite_help_Array = manager.load(StorageManager.Keys.nibble_factors).split(":");

        // factors switched off by the user count as ideal
        for (int i = 0; i < 8; i++) {
            // Only biteRating is overwritten. The slot texts built earlier keep the rating they
            // were given.
            if (converter.stringToInteger(bite_help_Array[i]) == 0) {
                biteRating[i] = 5;
            }
        }
        // Sorting is done on a copy, so biteRating keeps lining up with the factor slots 0..7
        // that biteDescription uses. Only the minimum is read from the copy.
        int[] sortedRating = biteRating.clone();
        Arrays.sort(sortedRating);
        // The smallest element after sorting is the overall rating, so one weak factor limits the
        // whole forecast.
        bite = sortedRating[0];
    }

    /**
     * Rates all eight slots from a user profile stored under ownFishForecast, in place of the
     * built-in presets. Records are separated by "%%%" and fields by ":%:". Fields 2 and 3 hold
     * day and night, 4 to 15 the months, and 16 to 18 pressure falling, rising and stable. Fields
     * 19 to 35 hold the weather ratings, 36 the wind optimum, 37 to 44 the directions, 45 the
     * geomagnetic optimum, and 46 to 74 the moon days.
     */
    private void fishCalculateCustom() {
        // These local arrays shadow the time and month fields, so the field values are read below
        // through this.time and this.month.
        int[] time = new int[2];
        int[] month = new int[12];
        int[] pressure = new int[3];
        int[] weather = new int[17];
        int[] degrees = new int[8];
        int[] moon = new int[29];
        double windOptimum;
        double geomagnOptimum;
        Converter converter = new Converter();
        StorageManager manager = new StorageManager(context);
        String custom_fish = manager.load(StorageManager.Keys.ownFishForecast);
        String[] help_custom_fish = custom_fish.split("%%%");
        // fishNum -1 picks record 0. A record needs at least 75 fields; fields 0 and 1 are not
        // read here.
        String[] help = help_custom_fish[Math.abs(fishNum) - 1].split(":%:");

        time[0] = converter.stringToInteger(help[2]);
        time[1] = converter.stringToInteger(help[3]);
        for (int i = 0; i < 12; i++) {
            month[i] = converter.stringToInteger(help[i + 4]);
        }
        for (int i = 0; i < 3; i++) {
            pressure[i] = converter.stringToInteger(help[i + 16]);
        }
        for (int i = 0; i < 17; i++) {
            weather[i] = converter.stringToInteger(help[i + 19]);
        }
        // The optimum is parsed as a double, unlike the integer rating fields around it.
        windOptimum = converter.stringToDouble(help[36]);
        // Direction ratings follow the order of degrees_description below: "С", "СВ", "В", "ЮВ",
        // "Ю", "ЮЗ", "З", "СЗ".
        for (int i = 0; i < 8; i++) {
            degrees[i] = converter.stringToInteger(help[i + 37]);
        }
        geomagnOptimum = converter.stringToDouble(help[45]);
        for (int i = 0; i < 29; i++) {
            moon[i] = converter.stringToInteger(help[i + 46]);
        }

        // Day or night is decided the same way as in timePreset. The "both good" text is chosen
        // whenever day and night both exceed 3.
        if (timeHelper.isDay(sunRise, sunSet, this.time)) {
            biteRating[0] = time[0];
            if (time[0] > 3 && time[1] > 3) {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTime5);
            } else if (time[0] > 3) {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTimeDay5);
            } else if (time[0] > 1) {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTimeDay3);
            } else {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTimeDay1);
            }
        } else {
            biteRating[0] = time[1];
            if (time[0] > 3 && time[1] > 3) {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTime5);
            } else if (time[1] > 3) {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTimeNight5);
            } else if (time[1] > 1) {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTimeNight3);
            } else {
                biteDescription[0] = context.getString(R.string.weatherFactorUnicTimeNight1);
            }
        }

        // this.month must lie in 0 to 11 or the array access throws.
        int monthRate = month[this.month];
        biteRating[1] = monthRate;
        if (monthRate > 3) {
            biteDescription[1] = context.getString(R.string.weatherFactorUnicMonth5);
        } else if (monthRate > 1) {
            biteDescription[1] = context.getString(R.string.weatherFactorUnicMonth3);
        } else {
            biteDescription[1] = context.getString(R.string.weatherFactorUnicMonth1);
        }

        // A change beyond 0.8 either way picks the falling or rising entry; anything in between
        // uses the stable entry. For example, pressure1 1015.0 and pressure2 1014.0 give -1.0,
        // which selects pressure[0]. A change of exactly 0.8 counts as stable.
        if ((pressure2 - pressure1) < -0.8) {
            biteRating[2] = pressure[0];
            if (biteRating[2] > 3) {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureDown5) + " "
                        + context.getString(R.string.weatherFactorPressureExtraAttack543);
            } else if (biteRating[2] > 1) {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureDown3) + " "
                        + context.getString(R.string.weatherFactorPressureExtraAttack21);
            } else {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureDown1) + " "
                        + context.getString(R.string.weatherFactorPressureExtraAttack0);
            }
        } else if ((pressure2 - pressure1) > 0.8) {
            biteRating[2] = pressure[1];
            if (biteRating[2] > 3) {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureUp5) + " " +
                        context.getString(R.string.weatherFactorPressureExtraAttack543);
            } else if (biteRating[2] > 1) {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureUp3) + " "
                        + context.getString(R.string.weatherFactorPressureExtraAttack21);
            } else {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureUp1) + " "
                        + context.getString(R.string.weatherFactorPressureExtraAttack0);
            }
        } else {
            biteRating[2] = pressure[2];
            if (biteRating[2] > 3) {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureStable5) + " "
                        + context.getString(R.string.weatherFactorPressureExtraStable543);
            } else if (biteRating[2] > 1) {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureStable3) + " " +
                        context.getString(R.string.weatherFactorPressureExtraStable543);
            } else {
                biteDescription[2] = context.getString(R.string.weatherFactorUnicPressureStable1) + " " +
                        context.getString(R.string.weatherFactorPressureExtraStable210);
            }
        }

        // Order matters: entry i of weather comes from field 19 + i, so this list must stay
        // aligned with how the profile was saved.
        String[] weather_description = {"ясно", "малооблачно",
                "облачно", "пасмурно", "небольшой дождь",
                "дождь", "сильный дождь", "туман",
                "гроза с небольшим дождем",
                "гроза с дождем", "гроза с сильным дождем",
                "гроза", "небольшой снегопад",
                "снегопад", "сильный снегопад", "снег с дождем",
                "мокрый снег"};
        // An unmatched description leaves slot 3 with its earlier rating and text.
        for (int i = 0; i < 17; i++) {
            if (weather_description[i].equals(description)) {
                biteRating[3] = weather[i];
                if (biteRating[3] > 3) {
                    biteDescription[3] = context.getString(R.string.weatherFactorUnicWeather5);
                } else if (biteRating[3] > 1) {
                    biteDescription[3] = context.getString(R.string.weatherFactorUnicWeather3);
                } else {
                    biteDescription[3] = context.getString(R.string.weatherFactorUnicWeather1);
                }
                break;
            }
        }

        // Bands are open intervals around the optimum. With optimum 3.0, a speed of 4.4 rates 5,
        // but 4.5 or 4.6 rates 4 because the ±1.5 test is strict. Any speed 5.5 or more away rates
        // 0.
        if (windOptimum - 1.5 < windSpeed && windSpeed < windOptimum + 1.5) {
            biteRating[4] = 5;
        } else if (windOptimum - 2 < windSpeed && windSpeed < windOptimum + 2) {
            biteRating[4] = 4;
        } else if (windOptimum - 3 < windSpeed && windSpeed < windOptimum + 3) {
            biteRating[4] = 3;
        } else if (windOptimum - 4 < windSpeed && windSpeed < windOptimum + 4) {
            biteRating[4] = 2;
        } else if (windOptimum - 5.5 < windSpeed && windSpeed < windOptimum + 5.5) {
            biteRating[4] = 1;
        } else {
            biteRating[4] = 0;
        }
        if (biteRating[4] > 3) {
            biteDescription[4] = context.getString(R.string.weatherFactorUnicWindSpeed5);
        } else if (biteRating[4] > 1) {
            biteDescription[4] = context.getString(R.string.weatherFactorUnicWindSpeed3);
        } else {
            biteDescription[4] = context.getString(R.string.weatherFactorUnicWindSpeed1);
        }

        // An unmatched windDegrees leaves slot 5 as it was, like the weather loop above.
        String[] degrees_description = {"С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ"};
        for (int i = 0; i < 8; i++) {
            if (degrees_description[i].equals(windDegrees)) {
                biteRating[5] = degrees[i];
                if (biteRating[5] > 3) {
                    biteDescription[5] = context.getString(R.string.weatherFactorUnicWindDirection5);
                } else if (biteRating[5] > 1) {
                    biteDescription[5] = context.getString(R.string.weatherFactorUnicWindDirection3);
                } else {
                    biteDescription[5] = context.getString(R.string.weatherFactorUnicWindDirection1);
                }
                break;
            }
        }

        // moonDay must be 1..30 here, and day 30 uses the day 29 value. A 0 indexes out of bounds.
        biteRating[6] = moon[Math.min(moonDay, 29) - 1];
        if (biteRating[6] > 3) {
            biteDescription[6] = context.getString(R.string.weatherFactorUnicMoon5);
        } else if (biteRating[6] > 1) {
            biteDescription[6] = context.getString(R.string.weatherFactorUnicMoon3);
        } else {
            biteDescription[6] = context.getString(R.string.weatherFactorUnicMoon1);
        }

        // Only levels above the optimum lose points, one per whole step. With optimum 2.0, level 2
        // rates 5 and level 5 rates 2, since 5 is first below 2 + 4. Any level below the optimum
        // rates 5.
        if (geomagnetic < (geomagnOptimum + 1)) {
            biteRating[7] = 5;
        } else if (geomagnetic < (geomagnOptimum + 2)) {
            biteRating[7] = 4;
        } else if (geomagnetic < (geomagnOptimum + 3)) {
            biteRating[7] = 3;
        } else if (geomagnetic < (geomagnOptimum + 4)) {
            biteRating[7] = 2;
        } else if (geomagnetic < (geomagnOptimum + 5)) {
            biteRating[7] = 1;
        } else {
            biteRating[7] = 0;
        }
        if (biteRating[7] > 3) {
            biteDescription[7] = context.getString(R.string.weatherFactorUnicGeomagnetic5);
        } else if (biteRating[7] > 1) {
            biteDescription[7] = context.getString(R.string.weatherFactorUnicGeomagnetic3);
        } else {
            biteDescription[7] = context.getString(R.string.weatherFactorUnicGeomagnetic1);
        }

        // The final combination and the user's factor switches apply to custom profiles in the
        // same way as to built-in species.
        calculateFinalRate();
    }
}
