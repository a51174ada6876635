/*
 * Declares an empty final class in the utils package; it has no fields, methods or constructors of
 * its own.
 */
package selvonex.fishingweather.utils;

public final /* synthetic */ class Size$$ExternalSyntheticApiModelOutline0 {
}
