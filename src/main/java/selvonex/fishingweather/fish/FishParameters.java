/*
 * Keeps a fixed static table of Android resource IDs, one row per fish, and turns it into display
 * data through the Context passed to the constructor. Each row holds a name string ID, a full
 * picture, a small picture and a fishbook string-array ID. The row index is the shared key across
 * the class. name, draw and drawMini read one row by index, fishName and sortFishByName pair each
 * localized name with its index as text so a reordered list can still be mapped back, and
 * fishLiterature loads every row's string array. fishPreviewData returns a second table meant to
 * follow the same row order. Nothing is written after construction, so calls can come in any
 * order.
 */
package selvonex.fishingweather.fish;

import android.content.Context;

import selvonex.fishingweather.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Only the Context belongs to an instance; the resource table is static and shared, so every
 * instance reports the same rows in the same order.
 */
public class FishParameters {

    /**
     * Used for every string and string-array lookup in the class. It is the only thing an instance
     * holds, and it is set once in the constructor.
     */
    private final Context context;
    // Each row: name string, picture, small picture, fishbook text array
    private final static int[][] fishResID = {
        {R.string.fish_shuka, R.drawable.fish_shuka, R.drawable.fish_shuka_mini, R.array.fishbook_shuka},
        {R.string.fish_okyn, R.drawable.fish_okyn, R.drawable.fish_okyn_mini, R.array.fishbook_okyn},
        {R.string.fish_sydak,  R.drawable.fish_sydak, R.drawable.fish_sydak_mini, R.array.fishbook_sydak},
        {R.string.fish_lesh, R.drawable.fish_lesh, R.drawable.fish_lesh_mini, R.array.fishbook_lesh},
        {R.string.fish_som,  R.drawable.fish_som, R.drawable.fish_som_mini, R.array.fishbook_som},
        {R.string.fish_plotva, R.drawable.fish_plotva, R.drawable.fish_plotva_mini, R.array.fishbook_plotva},
        {R.string.fish_sazan, R.drawable.fish_sazan, R.drawable.fish_sazan_mini, R.array.fishbook_sazan},
        {R.string.fish_karas, R.drawable.fish_karas, R.drawable.fish_karas_mini, R.array.fishbook_karas},
        {R.string.fish_golavl, R.drawable.fish_golavl, R.drawable.fish_golavl_mini, R.array.fishbook_golavl},
        {R.string.fish_karp, R.drawable.fish_karp, R.drawable.fish_karp_mini, R.array.fishbook_karp},
        {R.string.fish_elec, R.drawable.fish_elec, R.drawable.fish_elec_mini, R.array.fishbook_elec},
        {R.string.fish_sig, R.drawable.fish_sig, R.drawable.fish_sig_mini, R.array.fishbook_sig},
        {R.string.fish_forel, R.drawable.fish_forel, R.drawable.fish_forel_mini, R.array.fishbook_forel},
        {R.string.fish_korushka, R.drawable.fish_korushka, R.drawable.fish_korushka_mini, R.array.fishbook_korushka},
        {R.string.fish_nalim, R.drawable.fish_nalim, R.drawable.fish_nalim_mini, R.array.fishbook_nalim},
        {R.string.fish_tolstolobik, R.drawable.fish_tolstolobik, R.drawable.fish_tolstolobik_mini, R.array.fishbook_tolstolobik},
        {R.string.fish_yaz, R.drawable.fish_yaz, R.drawable.fish_yaz_mini, R.array.fishbook_yaz},
        {R.string.fish_ykleika, R.drawable.fish_ykleyka, R.drawable.fish_ykleyka_mini, R.array.fishbook_ykleika},
        {R.string.fish_lin, R.drawable.fish_lin, R.drawable.fish_lin_mini, R.array.fishbook_lin},
        {R.string.fish_krasnoperka, R.drawable.fish_krasnoperka, R.drawable.fish_krasnoperka_mini, R.array.fishbook_krasnoperka},
        {R.string.fish_peskar, R.drawable.fish_peskar, R.drawable.fish_peskar_mini, R.array.fishbook_peskar},
        {R.string.fish_rotan, R.drawable.fish_rotan, R.drawable.fish_rotan_mini, R.array.fishbook_rotan},
        {R.string.fish_beliy_amyr, R.drawable.fish_beliy_amyr, R.drawable.fish_beliy_amyr_mini, R.array.fishbook_beliy_amyr},

        {R.string.fish_hariys, R.drawable.fish_hariys, R.drawable.fish_hariys_mini, R.array.fishbook_hariys},
        {R.string.fish_taran, R.drawable.fish_taran, R.drawable.fish_taran_mini, R.array.fishbook_taran},
        {R.string.fish_navaga, R.drawable.fish_navaga, R.drawable.fish_navaga_mini, R.array.fishbook_navaga},
        {R.string.fish_zhereh, R.drawable.fish_zhereh, R.drawable.fish_zhereh_mini, R.array.fishbook_zhereh},

        {R.string.fish_lenok, R.drawable.fish_lenok, R.drawable.fish_lenok_mini, R.array.fishbook_lenok},
        {R.string.fish_podyst, R.drawable.fish_podyst, R.drawable.fish_podyst_mini, R.array.fishbook_podyst},
        {R.string.fish_ysach, R.drawable.fish_ysach, R.drawable.fish_ysach_mini, R.array.fishbook_ysach},
        {R.string.fish_vobla, R.drawable.fish_vobla, R.drawable.fish_vobla_mini, R.array.fishbook_vobla},

        {R.string.fish_bychok, R.drawable.fish_bichok, R.drawable.fish_bichok_mini, R.array.fishbook_byshok},
        {R.string.fish_gystera, R.drawable.fish_gystera, R.drawable.fish_gystera_mini, R.array.fishbook_gystera},
        {R.string.fish_sinec, R.drawable.fish_sinec, R.drawable.fish_sinec_mini, R.array.fishbook_sinec},
        {R.string.fish_ygor, R.drawable.fish_ygor, R.drawable.fish_ygor_mini, R.array.fishbook_ygor},
        {R.string.fish_chehon, R.drawable.fish_chehon, R.drawable.fish_chehon_mini, R.array.fishbook_chehon},

        {R.string.fish_ersh, R.drawable.fish_ersh, R.drawable.fish_ersh_mini, R.array.fishbook_ersh},
        {R.string.fish_bersh, R.drawable.fish_bersh, R.drawable.fish_bersh_mini, R.array.fishbook_bersh},
        {R.string.fish_omyl, R.drawable.fish_omyl, R.drawable.fish_omyl_mini, R.array.fishbook_omyl},
        {R.string.fish_pelengas, R.drawable.fish_pelengas, R.drawable.fish_pelengas_mini, R.array.fishbook_pelengas},
        {R.string.fish_stavrida, R.drawable.fish_stavrida, R.drawable.fish_stavrida_mini, R.array.fishbook_stavrida},
        {R.string.fish_sopa, R.drawable.fish_sopa, R.drawable.fish_sopa_mini, R.array.fishbook_sopa},
        {R.string.fish_sargan, R.drawable.fish_sargan, R.drawable.fish_sargan_mini, R.array.fishbook_sargan},
        {R.string.fish_taimen, R.drawable.fish_taimen, R.drawable.fish_taimen_mini, R.array.fishbook_taimen},
        {R.string.fish_lyfar, R.drawable.fish_lyfar, R.drawable.fish_lyfar_mini, R.array.fishbook_lyfar},
        {R.string.fish_kambala, R.drawable.fish_kambala, R.drawable.fish_kambala_mini, R.array.fishbook_kambala},
        {R.string.fish_gorbusha, R.drawable.fish_gorbusha, R.drawable.fish_gorbusha_mini, R.array.fishbook_gorbusha},
        {R.string.fish_barabula, R.drawable.fish_barabula, R.drawable.fish_barabula_mini, R.array.fishbook_barabula},
        {R.string.fish_kizhuch, R.drawable.fish_kizhuch, R.drawable.fish_kizhuch_mini, R.array.fishbook_kizhuch},
        {R.string.fish_nerka, R.drawable.fish_nerka, R.drawable.fish_nerka_mini, R.array.fishbook_nerka},

        {R.string.fish_largemouth_bass, R.drawable.fish_largemouth_bass, R.drawable.fish_largemouth_bass_mini, R.array.fishbook_largemouth_bass},
        {R.string.fish_zmeegolov, R.drawable.fish_zmeegolov, R.drawable.fish_zmeegolov_mini, R.array.fishbook_zmeegolov},
        {R.string.fish_marinka, R.drawable.fish_marinka, R.drawable.fish_marinka_mini, R.array.fishbook_marinka},
        {R.string.fish_krappi, R.drawable.fish_krappi, R.drawable.fish_krappi_mini, R.array.fishbook_krappi},
        {R.string.fish_solnechnik, R.drawable.fish_solnechnik, R.drawable.fish_solnechnik_mini, R.array.fishbook_solnechhnik},
        {R.string.fish_ryapushka, R.drawable.fish_ryapyshka, R.drawable.fish_ryapyshka_mini, R.array.fishbook_ryapushka},

        {R.string.fish_kymzha, R.drawable.fish_kymzha, R.drawable.fish_kymzha_mini, R.array.fishbook_kymzha},
        {R.string.fish_temniy_gorbyl, R.drawable.fish_temniy_gorbyl, R.drawable.fish_temniy_gorbyl_mini, R.array.fishbook_temniy_gorbyl},
        {R.string.fish_krasniy_gorbyl, R.drawable.fish_krasniy_gorbyl, R.drawable.fish_krasniy_gorbyl_mini, R.array.fishbook_krasniy_gorbyl},
        {R.string.fish_lavrak, R.drawable.fish_lavrak, R.drawable.fish_lavrak_mini, R.array.fishbook_lavrak},
        {R.string.fish_keta, R.drawable.fish_keta, R.drawable.fish_keta_mini, R.array.fishbook_keta},
        {R.string.fish_snyk, R.drawable.fish_snyk, R.drawable.fish_snyk_mini, R.array.fishbook_snyk},
        {R.string.fish_loban, R.drawable.fish_loban, R.drawable.fish_loban_mini, R.array.fishbook_loban},
        {R.string.fish_smallmouth_bass, R.drawable.fish_smallmouth_bass, R.drawable.fish_smallmouth_bass_mini, R.array.fishbook_smallmouth_bass},
        {R.string.fish_chavicha, R.drawable.fish_chavicha, R.drawable.fish_chavicha_mini, R.array.fishbook_chavicha},
        {R.string.fish_vyun, R.drawable.fish_vuyn, R.drawable.fish_vuyn_mini, R.array.fishbook_vuyn},
        {R.string.fish_kanalniy_som, R.drawable.fish_kanalniy_som, R.drawable.fish_kanalniy_som_mini, R.array.fishbook_kanalniy_som},
        {R.string.fish_dorada, R.drawable.fish_dorada, R.drawable.fish_dorada_mini, R.array.fishbook_dorada},
        {R.string.fish_virezub, R.drawable.fish_virezyb, R.drawable.fish_virezyb_mini, R.array.fishbook_virezyb},
        {R.string.fish_ribec, R.drawable.fish_ribec, R.drawable.fish_ribec_mini, R.array.fishbook_ribec},
        {R.string.fish_moiva, R.drawable.fish_moiva, R.drawable.fish_moiva_mini, R.array.fishbook_moiva},
        {R.string.fish_golec, R.drawable.fish_golec, R.drawable.fish_golec_mini, R.array.fishbook_golec},
        {R.string.fish_polosatiy_lavrak, R.drawable.fish_polosatiy_lavrak, R.drawable.fish_polosatiy_lavrak_mini, R.array.fishbook_polosatiy_lavrak},
        {R.string.fish_treska, R.drawable.fish_treska, R.drawable.fish_treska_mini, R.array.fishbook_treska},
        {R.string.fish_skymbriya, R.drawable.fish_skymbriya, R.drawable.fish_skymbriya_mini, R.array.fishbook_skymbriya},
        {R.string.fish_ovechya_golova, R.drawable.fish_ovechya_golova, R.drawable.fish_ovechya_golova_mini, R.array.fishbook_ovechya_golova},
        {R.string.fish_seriy_lycian, R.drawable.fish_seriy_lycian, R.drawable.fish_seriy_lycian_mini, R.array.fishbook_seriy_lycian},
        {R.string.fish_seld, R.drawable.fish_seld, R.drawable.fish_seld_mini, R.array.fishbook_seld}
    };

    /**
     * No null check is made here. With a null context, length, draw and drawMini still work
     * because they read only the static table, but name, fishName, fishLiterature, sortFishByName
     * and fishPreviewData throw NullPointerException when they call it.
     */
    public FishParameters(Context context) {
        // This is the only field to set, because the resource table is static and already built
        // when the class loads.
        this.context = context;
    }

    /**
     * Gives the row count of the static table, so valid indices for name, draw and drawMini run
     * from 0 to length() - 1. An index outside that range makes those methods throw
     * ArrayIndexOutOfBoundsException.
     */
    public int length(){
        return fishResID.length;
    }

    /**
     * Builds a new two-column table with one row per fish. Column 0 holds the name as resolved for
     * the Context's current configuration, and column 1 holds the row's index as a decimal string.
     */
    public String[][] fishName(){
        // Two columns per row: the localized name and the original index. The index lets the rows
        // be reordered later without losing their link to fishResID.
        String[][] names = new String[fishResID.length][2];
        for (int i = 0; i < fishResID.length; i++) {
            // Column 0 of each resource row is the name's string ID, and getString resolves it
            // through the Context.
            names[i][0] = context.getString(fishResID[i][0]);
            // The index is kept as text so the row stays a plain String[]. For example, the third
            // resource row gets "2", and a caller that has sorted the table recovers the position
            // by parsing column 1.
            names[i][1] = String.valueOf(i);
        }
        // A fresh array is returned on every call, so a caller may sort or change it without
        // affecting other callers or the static table.
        return names;
    }

    /**
     * Resolves the name of row i through the Context. It returns the same text as fishName()[i][0]
     * without building the whole table.
     */
    public String name(int i){
        return context.getString(fishResID[i][0]);
    }

    /**
     * Returns the drawable resource ID from column 1, not a loaded image. The caller resolves it,
     * for example by setting it on an ImageView.
     */
    public int draw(int i){
        return fishResID[i][1];
    }

    /**
     * Same as draw but reads column 2, the small picture, for the same row index.
     */
    public int drawMini(int i){
        return fishResID[i][2];
    }

    /**
     * Loads every row's fishbook string array into a table indexed like fishResID. Row i here
     * therefore belongs to the fish at index i in the other methods.
     */
    public String[][] fishLiterature(){
        // The inner arrays are left unsized because each one is replaced by whatever
        // getStringArray returns. Rows can therefore differ in length, depending on how many items
        // each array resource holds.
        String[][] literature = new String[fishResID.length][];
        for (int i = 0; i < fishResID.length; i++) {
            // Column 3 of each resource row is an array resource ID, which is read through the
            // Context's Resources.
            literature[i] = context.getResources().getStringArray(fishResID[i][3]);
        }
        // Each call reads the resources again and builds a new outer array.
        return literature;
    }

    /**
     * Returns the fishName table reordered by localized name. Each row still carries its original
     * index in column 1, so the caller maps a sorted position back to name, draw, drawMini,
     * fishLiterature or fishPreviewData.
     */
    public String[][] sortFishByName(){
        // Takes a fresh copy from fishName, so sorting it in place leaves nothing shared behind.
        String[][] names = fishName();
        // Comparator.comparing on s[0] uses String.compareTo, which is case-sensitive and compares
        // UTF-16 code units rather than using locale collation. Arrays.sort on objects is stable,
        // so equal names keep their table order. For example, the rows {"B","0"} and {"A","5"}
        // come back as {"A","5"} then {"B","0"}.
        Arrays.sort(names, Comparator.comparing(s -> s[0]));
        // Column 1 of a sorted row is the only link back to the original index, so callers must
        // read it instead of using the sorted position.
        return names;
    }

    /**
     * Builds a table of text fields for each fish, one row per fish. Several fields are built from
     * localized month and category strings, so every call rebuilds the whole table from the
     * Context.
     */
    public String[][] fishPreviewData(){
        // The month arrays run in calendar order within each season, so AUTUMN[0], AUTUMN[1] and
        // AUTUMN[2] resolve to September, October and November. A row range such as AUTUMN[0] + "
        // - " + AUTUMN[1] becomes the localized "September - October".
        final String[] AUTUMN = new String[]{
                context.getString(R.string.september), context.getString(R.string.october), context.getString(R.string.november)
        };
        // This is a one-element array, so rows read PREDATORY[0]. Some rows append "*" to it, and
        // then the label no longer equals the plain predatory string.
        final String[] PREDATORY = new String[]{
                context.getString(R.string.predatory)
        };
        // Also a one-element array read as PEACEFUL[0]. One row adds "*" to it in the same way as
        // the predatory label.
        final String[] PEACEFUL = new String[]{
                context.getString(R.string.peaceful)
        };
        // SPRING[0] to SPRING[2] are March to May. The second resource row, for example, gets
        // SPRING[0] + " - " + SPRING[1], which becomes "March - April" in the active locale.
        final String[] SPRING = new String[]{
                context.getString(R.string.march), context.getString(R.string.april), context.getString(R.string.may)
        };
        // SUMMER[0] to SUMMER[2] are June to August. Ranges may run across seasons, such as
        // SPRING[2] + " - " + SUMMER[0], which gives "May - June".
        final String[] SUMMER = new String[]{
                context.getString(R.string.june), context.getString(R.string.july), context.getString(R.string.august)
        };
        // WINTER starts with December, so WINTER[1] is January and WINTER[2] is February. The row
        // using WINTER[1] + " - " + WINTER[2] shows "January - February", while WINTER[2] + " - "
        // + SPRING[0] gives "February - March".
        final String[] WINTER = new String []{
                context.getString(R.string.december), context.getString(R.string.january), context.getString(R.string.february)
        };

        // One row per fish, in the same order as fishResID
        String[][] data = {
                {PREDATORY[0], "150", "35", "7 - 10", SPRING[0] + " - " + SPRING[1], "3", "7",  "Esox lucius", "84", "18,4", "1,1", "3,0"},
                {PREDATORY[0], "50", "4", "15 - 25", SPRING[0] + " - " + SPRING[1], "8", "9",  "Perca", "82", "18,5", "0,9", "2,5"},
                {PREDATORY[0], "120", "20", "14 - 15", SPRING[1] + " - " + SPRING[2], "7", "15", "Sander lucioperca / vitreus", "84", "18,4", "1,1", "2,2"},
                {PEACEFUL[0], "75", "6", "12 - 25", SPRING[2] + " - " + SUMMER[0], "10", "11", "Abramis brama", "105", "17,1", "4,4", "1,9"},
                {PREDATORY[0], "400", "300", "60 - 100", SPRING[2] + " - " + SUMMER[0], "14", "16", "Silurus glanis", "115", "17,2", "5,1", "6,0"},
                {PEACEFUL[0], "45", "2", "15 - 25", SPRING[0] + " - " + SPRING[1], "8", "12", "Rutilus rutilus", "88", "17,5", "2", "1,5"},
                {PEACEFUL[0], "120", "30", "20", SPRING[2] + " - " + SUMMER[0], "15", "18", "Cyprinus carpio", "97", "18,2", "2,7", "1,5"},
                {PEACEFUL[0], "60", "3,5", "10", SPRING[2], "14", "18", "Carassius", "87", "17,7", "1,8", "1,5"},
                {PREDATORY[0], "80", "8", "15 - 30", SPRING[2] + " - " + SUMMER[0], "12", "18", "Squalius cephalus", "127", "17,8", "5,6", "2,0"},
                {PEACEFUL[0], "125", "35", "30 - 35", SPRING[2] + " - " + SUMMER[1], "18", "20", "Cyprinus carpio (cultum)", "112", "16", "5,3", "1,5"},
                {PEACEFUL[0], "40", "1", "8 - 10", SPRING[1] + " - " + SPRING[2], "6", "8", "Leuciscus leuciscus", "112", "19", "4", "2,0"},   // 10
                {PREDATORY[0], "50", "1", "8 - 12", AUTUMN[0] + " - " + AUTUMN[1], "2", "5", "Coregonus lavaretus", "98", "19", "1,9", "2,0"},
                {PREDATORY[0], "100", "13", "11 - 12", SPRING[1] + " - " + SPRING[2], "2", "5", "Salmo trutta fario / Oncorhynchus mykiss", "148", "20,8", "6,6", "3,0"},
                {PREDATORY[0], "35", "0,35", "8", SPRING[1] + " - " + SPRING[2], "3", "9", "Osmerus eperlanus", "102", "15,4", "4,5", "1,1"},
                {PREDATORY[0], "120", "18", "15 - 24", WINTER[1] + " - " + WINTER[2], "1", "2", "Lota lota", "81", "18,8", "0,6", "1,2"},
                {PEACEFUL[0], "100", "35", "20 - 25", SPRING[2] + " - " + SUMMER[0], "18", "19", "Hypophthalmichthys", "86", "19,5", "0,9", "4,5"},
                {PEACEFUL[0], "75", "8", "15 - 20", SPRING[1], "5", "12", "Leuciscus idus", "81", "18,2", "1", "2,3"},
                {PEACEFUL[0], "25", "0,1", "5 - 12", SUMMER[2] + " - " + AUTUMN[0], "13", "17", "Alburnus alburnus", "102", "17", "4", "1,9"},
                {PEACEFUL[0], "70", "7,5", "10 - 13", SPRING[2], "18", "20", "Tinca tinca", "40", "7", "1,8", "1,2"},
                {PEACEFUL[0], "50", "2", "10 - 19", SPRING[2] + " - " + SUMMER[0], "14", "15", "Scardinius erythrophthalmus", "100", "18,3", "3", "1,5"},
                {PEACEFUL[0], "20", "0,3", "8 - 10", SPRING[1] + " - " + SUMMER[0], "7", "13", "Gobio gobio", "120", "17,5", "2", "1,5"},
                {PREDATORY[0], "25", "0,8", "7 - 15", SPRING[2] + " - " + SUMMER[1], "15", "22", "Perccottus glenii", "88", "17,5", "2", "3,8"},
                {PEACEFUL[0], "150", "25", "15", SPRING[2] + " - " + SUMMER[0], "24", "25", "Ctenopharyngodon idella", "134", "18,6", "5,3", "2,5"},
                {PREDATORY[0], "60", "6,5", "14", SPRING[1] + " - " + SPRING[2], "5", "10", "Thymallus", "88", "17,5", "2", "3,0"},
                {PEACEFUL[0], "35", "1,8", "12 - 15", SPRING[0] + " - " + SPRING[1], "5", "9", "Rutilus heckeli", "88", "17,5", "2", "1,5"},
                {PREDATORY[0], "50", "1,2", "4 - 10", WINTER[1] + " - " + SPRING[0], "-1", "0", "Eleginus gracilis", "69", "15,1", "0,9", "1,3"},
                {PREDATORY[0], "120", "12", "10 - 12", SPRING[1] + " - " + SPRING[2], "9", "12", "Aspius aspius", "98", "18,8", "2,6", "2,1"},
                {PREDATORY[0], "65", "7", "12 - 15", SPRING[1] + " - " + SPRING[2], "3", "7", "Brachymystax", "112", "19,4", "3,8", "4,5"},
                {PEACEFUL[0], "45", "1", "8 - 15", SPRING[1] + " - " + SPRING[2], "8", "11",  "Chondrostoma nasus", "100", "16", "4,3", "1,8"},
                {PEACEFUL[0], "90", "25", "15 - 20", SPRING[2] + " - " + SUMMER[0], "15", "16",  "Barbus", "134", "20,1", "5,9", "2,4"},
                {PEACEFUL[0], "40", "1", "12 - 18", SPRING[1] + " - " + SPRING[2], "7", "11", "Rutilus caspicus", "95", "18", "2,8", "1,4"},
                {PEACEFUL[0], "35", "0,5", "4 - 8", SPRING[0] + " - " + SUMMER[2], "10", "13", "Gobiidae", "88", "17,75", "2", "6,5"},
                {PEACEFUL[0], "40", "1", "10", SPRING[2] + " - " + SUMMER[0], "15", "18", "Blicca bjoerkna", "97", "15,1", "2,4", "1,2"},
                {PEACEFUL[0], "60", "1,2", "15 - 20", SPRING[1] + " - " + SPRING[2], "9", "13", "Ballerus ballerus", "102", "17", "3,5", "1,5"},
                {PREDATORY[0], "80", "4", "7 - 10", SPRING[2] + " - " + AUTUMN[0], "16", "17", "Anguilla", "333", "14,5", "30,5", "1,0"},
                {PEACEFUL[0], "60", "3", "9 - 13", SPRING[1] + " - " + SPRING[2], "15", "20", "Pelecus cultratus", "88", "17,5", "2", "5,0"},
                {PREDATORY[0], "20", "0,2", "8 - 10", SPRING[1] + " - " + SPRING[2], "4", "8", "Gymnocephalus cernuus", "88", "17,5", "2", "1,3"},
                {PREDATORY[0], "50", "2,5", "6 - 10", SPRING[0] + " - " + SPRING[2], "14", "18", "Sander volgensis", "97", "21", "1,3", "2,0"},
                {PREDATORY[0], "65", "6", "10 - 25", SUMMER[2] + " - " + AUTUMN[0], "8", "13", "Coregonus autumnalis", "88", "17,5", "2", "2,4"},
                {PEACEFUL[0], "150", "7", "12 - 15", SPRING[2] + " - " + SUMMER[0], "19", "24", "Liza haematocheilus", "84", "18", "5", "3,0"},
                {PREDATORY[0], "70", "2", "9", SPRING[2] + " - " + SUMMER[0], "15", "26", "Trachurus", "114", "18,5", "4,5", "12,0"},
                {PEACEFUL[0], "45", "1,5", "7 - 15", SPRING[1] + " - " + SPRING[2], "10", "12", "Ballers sapa", "88", "17,5", "2", "2,0"},
                {PREDATORY[0], "90", "1,2", "13 - 17", SPRING[2] + " - " + SUMMER[0], "17", "23", "Belone belone", "100", "16,5", "5,3", "3,5"},
                {PREDATORY[0], "200", "80", "30 - 60", SPRING[1] + " - " + SPRING[2], "12", "17", "Hucho taimen", "88", "17,5", "2", "6,0"},
                {PREDATORY[0], "130", "14", "10 - 12", SUMMER[0] + " - " + SUMMER[2], "20", "25", "Pomatomus saltatrix", "109", "19,7", "3,4", "1,1"},
                {PREDATORY[0], "100", "7", "20 - 30", SPRING[0] + " - " + SPRING[2], "2", "8", "Pleuronectidae", "70", "12,4", "1,9", "2,5"},
                {PREDATORY[0], "70", "6", "1,5 - 2", SUMMER[1] + " - " + AUTUMN[0], "8", "12", "Oncorhynchus gorbuscha", "140", "20,5", "6,5", "7,0"},
                {PEACEFUL[0], "40", "0,55", "10 - 12", SPRING[2] + " - " + SUMMER[2], "15", "18", "Mullus", "117", "19,4", "3,8", "0,9"},
                {PREDATORY[0], "100", "14", "6", AUTUMN[1] + " - " + WINTER[0], "1", "2", "Oncorhynchus kisutch", "140", "21,6", "6", "7,0"},
                {PREDATORY[0], "80", "7", "5 - 6", SPRING[2] + " - " + AUTUMN[0], "3", "6", "Oncorhynchus nerka", "169", "25", "7", "4,0"},
                {PREDATORY[0], "75", "11", "10-16", SPRING[0] + " - " + SUMMER[1], "18", "23", "Micropterus salmoides", "103", "18,1", "3,3", "1,5"},
                {PREDATORY[0], "100", "10", "8", SUMMER[0] + " - " + SUMMER[1], "20", "26", "Channa argus", "98", "21", "1", "1,6"},
                {PEACEFUL[0] + "*", "85", "8", "15 - 20", SPRING[0] + " - " + SPRING[1], "7", "13", "Schizothorax", "112", "16,8", "5", "3,2"},
                {PREDATORY[0], "50", "2,3", "15", SPRING[1] + " - " + SUMMER[0], "12", "13", "Pomoxis", "103", "20", "1", "2,3"},
                {PEACEFUL[0], "30", "2", "11", SPRING[2] + " - " + SUMMER[2], "19", "27", "Lepomis macrochirus", "95", "18,9", "2,2", "1,4"},
                {PEACEFUL[0], "35", "0,55", "7 - 12", AUTUMN[1] + " - " + WINTER[0], "4", "5", "Coregonus albula", "88", "17,5", "2", "1,5"},
                {PREDATORY[0], "110", "22", "12",AUTUMN[0] + " - " + WINTER[2] + "*", "0", "2", "Salmo trutta", "104", "16,7", "3,6", "6,0"},
                {PEACEFUL[0], "170", "50", "40", WINTER[2] + " - " + SPRING[0], "15", "22", "Pogonias cromis", "119", "17,5", "4,9", "1,0"},
                {PEACEFUL[0], "120", "35", "50", SUMMER[2] + " - " + AUTUMN[1], "16", "17", "Sciaenops ocellatus", "101", "15", "4", "1,0"},
                {PREDATORY[0], "100", "12", "20", WINTER[1] + " - " + SPRING[2], "12", "19", "Dicentrarchus labrax", "103", "18.2", "3,3", "1,1"},
                {PREDATORY[0], "100", "15", "7", SUMMER[1] + " - " + AUTUMN[1], "6", "12", "Oncorhynchus keta", "120", "20", "3,8", "9,0"},
                {PREDATORY[0], "120", "20", "7 - 18", SPRING[1] + " - " + AUTUMN[1], "19", "20", "Centropomus undecimalis", "98", "18", "0,6", "0,8"},
                {PEACEFUL[0], "100", "7", "16 - 18", SUMMER[0] + " - " + AUTUMN[0], "20", "25", "Mugil cephalus", "117", "19,3", "3,8", "0,7"},
                {PREDATORY[0], "70", "3", "10-12", SPRING[1] + " - " + SUMMER[0], "15", "18", "Micropterus dolomieu", "114", "18,7", "3,5", "2,3"},
                {PREDATORY[0], "180", "50", "4-8", SUMMER[0] + " - " + SUMMER[2], "7", "8", "Oncorhynchus tshawytscha", "148", "19,1", "8", "9,0"},
                {PEACEFUL[0], "30", "0,15", "10", SPRING[1] + " - " + SUMMER[0], "8", "15", "Misgurnus fossilis", "106", "21,8", "2,1", "1,9"},
                {PREDATORY[0], "130", "9", "15-20", SPRING[1] + " - " + SUMMER[1], "25", "28", "Ictalurus punctatus", "119", "15,2", "5,9", "3,0"},
                {PREDATORY[0], "70", "17", "10", AUTUMN[1] + " - " + WINTER[0], "12", "23", "Sparus aurata", "96", "18", "3", "0,9"},
                {PEACEFUL[0], "75", "5", "10-20", SPRING[1] + " - " + SPRING[2], "10", "15", "Rutilus frisii", "88", "17,5", "2", "2,5"},
                {PEACEFUL[0], "60", "3", "17", SPRING[2] + " - " + SUMMER[0], "15", "21", "Vimba vimba", "88", "17,5", "2", "2,1"},
                {PREDATORY[0], "25", "0,05", "10", SPRING[0] + " - " + SUMMER[1], "1", "3", "Mallotus villosus", "157", "13,4", "11,5", "1,3"},
                {PREDATORY[0], "90", "15", "10-12", SUMMER[0] + " - " + AUTUMN[2], "5", "10", "Salvelinus", "135", "22,4", "5,7", "5,0"},
                {PREDATORY[0], "100", "25", "30", SPRING[1] + " - " + SPRING[2], "16", "19", "Morone saxatilis", "97", "17,7", "2,3", "1,3"},
                {PREDATORY[0], "200", "60", "25", SPRING[0] + " - " + SUMMER[2]+ "*", "-1", "5", "Gadus", "78", "17,7", "0,7", "1,5"},
                {PREDATORY[0], "60", "1,9", "15 - 18", SPRING[1] + " - " + SUMMER[0], "10", "16", "Scomber", "191", "18", "13,2", "1,4"},
                {PEACEFUL[0], "75", "7", "20", SPRING[0] + " - " + SPRING[1], "18", "22", "Archosargus probatocephalus", "108", "20", "2,4", "1,0"},
                {PREDATORY[0], "90", "20", "24", SUMMER[1] + " - " + AUTUMN[0], "20", "25", "Lutjanus griseus", "109", "22,4", "1,5", "0,8"},
                {PREDATORY[0] + "*", "40", "0,4", "20 - 25", WINTER[1] + " - " + WINTER[0] + "*", "10", "15", "Clupea", "161", "16,3", "10,7", "1,3"}
        };
        // Returns a new table on every call. Its row order is meant to match fishResID, so the
        // index text stored in column 1 of sortFishByName selects the matching row here. Some
        // month ranges end with "*", so callers that split on " - " may see that mark on the last
        // month.
        return data;
    }

    /**
     * Maps a zero-based list position to a number that grows in steps of ten: position 0 gives 10
     * and position 2 gives 30.
     */
    public int getFishNumber(int position){
        // Adding one first keeps position 0 from giving 0, and position -1 gives 0. The
        // multiplication uses int arithmetic, so any position from 214748364 upward wraps past
        // Integer.MAX_VALUE to a negative result.
        return ((position + 1) * 10);
    }
}
