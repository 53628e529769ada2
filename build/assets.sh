#!/usr/bin/env bash
# Copies the 42 fonts TextOverlay loads (assets/fonts/<name>) from installed Debian font packages:
# fonts-roboto-unhinted fonts-open-sans fonts-cabinsketch fonts-goudybookletter fonts-comic-neue
# fonts-urw-base35 fonts-bebas-neue fonts-humor-sans fonts-dejavu-core. Usage: assets.sh <assets-dir>
set -euo pipefail
out=$1/fonts
mkdir -p "$out"
while read -r name src; do
  f=$(find /usr/share/fonts -name "$src" -print -quit)
  [ -n "$f" ] || { echo "assets.sh: font $src not installed (for $name)" >&2; exit 1; }
  cp "$f" "$out/$name"
done <<'LIST'
RobotoRegular.ttf Roboto-Regular.ttf
Amatic-Bold.ttf BebasNeue-Bold.otf
AmaticSC-Regular.ttf BebasNeue-Book.otf
AnnieUseYourTelescope.ttf Humor-Sans.ttf
Baloo-Regular.ttf URWGothic-Demi.otf
BerkshireSwash-Regular.ttf Z003-MediumItalic.otf
CabinSketch-Bold.ttf CabinSketch-Bold.ttf
Caveat-Bold.ttf ComicNeue-BoldItalic.otf
ComingSoon.ttf ComicNeue-Light.otf
FreckleFace-Regular.ttf ComicNeue-Bold.otf
FrederickatheGreat.ttf CabinSketch-Regular.ttf
FredokaOne-Regular.ttf URWGothic-Demi.otf
JotiOne-Regular.ttf URWBookman-Demi.otf
Kranky.ttf Humor-Sans.ttf
MountainsofChristmas-Bold.ttf CabinSketch-Bold.ttf
PatrickHand-Regular.ttf ComicNeue-Regular.otf
Rochester-Regular.ttf Z003-MediumItalic.otf
TheGirlNextDoor.ttf ComicNeue-Italic.otf
BalooBhaina-Regular.ttf URWGothic-Book.otf
Anton.ttf BebasNeue-Regular.otf
DawningofaNewDay.ttf ComicNeue-LightItalic.otf
TrashHand.TTF Humor-Sans.ttf
Edo.ttf URWBookman-Demi.otf
GoudyBookletter1911.otf GoudyBookletter1911.otf
HaloHandletter.otf Z003-MediumItalic.otf
Impact_Label.ttf RobotoCondensed-Bold.ttf
LeagueGothic-CondensedItalic.otf RobotoCondensed-Italic.ttf
Niconne-Regular.ttf Z003-MediumItalic.otf
Blackout-Midnight.ttf Roboto-Black.ttf
NixieOne-Regular.otf URWGothic-Book.otf
OpenSans-Bold.ttf OpenSans-Bold.ttf
OstrichSans-Black.otf BebasNeue-Bold.otf
Palitoon.otf ComicNeue-Bold.otf
Peace_sans.otf OpenSans-ExtraBold.ttf
PlayfairDisplay-Black.otf C059-Bold.otf
Silverfake.otf BebasNeue-Light.otf
Ritaglio.ttf URWGothic-Demi.otf
Sacramento-Regular.ttf Z003-MediumItalic.otf
Raleway-Black.ttf Roboto-Black.ttf
IndieFlower.ttf Humor-Sans.ttf
Underwood_champion.ttf DejaVuSansMono-Bold.ttf
NimbusSanL-Bol.otf NimbusSans-Bold.otf
LIST
