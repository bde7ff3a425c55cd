// Stand-in for the MobPartner ad network adapter: like EmptyAdNetwork, it shows nothing.
package com.mivorio.dev245803.app290191;

final class MobPartnerAdapter extends EmptyAdNetwork {
}
