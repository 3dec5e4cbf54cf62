/*
 * Defines an empty class with no fields, methods or behaviour.
 */
package cws.infotech.parkingkro.model;

public class GetLocation {

}
