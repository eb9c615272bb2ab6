// Stand-in for the Rentavik ad SDK's RentavikAnimatedBanner (com.rentavik.lib.conveniencelayer), which no
// registry serves. AdEntry only holds one; nothing calls any member.
package com.rentavik.lib.conveniencelayer;

public class RentavikAnimatedBanner {
}
