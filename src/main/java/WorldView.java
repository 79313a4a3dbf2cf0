/*
 * Draws a tile-and-sprite scene through a movable camera and resolves the hero's contact with the
 * stage's door rectangles and collision blocks. The setters hand in the stage, camera and object
 * arrays, and buildDrawList must run after them so that paint has one depth-sortable slot per top
 * cell, the hero and each object. paint fills the view, draws ground cells and pickups unless
 * flashing, then the depth-sorted list, then sky cells, and finally nudges the camera for a shake
 * that shows on the next frame. The move and interact methods test door rectangles first, either
 * recording a pending action in actionId, actionType and actionPending or raising a hint event,
 * and otherwise push the hero off an overlapping collision block. The camera methods keep the
 * view's top-left corner in camera.centerX and camera.centerY and hold it inside the stage's map
 * size.
 */
import javax.microedition.lcdui.Graphics;

public class WorldView {
   /**
    * Supplies door rows, collision blocks, tile cells, map size and tile images; most methods
    * below read it, so setStage has to come before them.
    */
   private MapLoader stage;
   /**
    * Its centerX and centerY serve as the view's top-left corner in map coordinates: paint
    * subtracts them from map positions, and centerCameraOn stores the target minus half the view
    * size. viewX and viewY give the screen position that paint fills.
    */
   private Hitbox camera;
   private Sprite[] effectSprites;
   private Sprite[] pickups;
   private Sprite[] markers;
   private Sprite[] doors;
   /**
    * Sized by buildDrawList; paint refills and re-sorts these rows in place every frame, so the
    * row order carries nothing from one frame to the next.
    */
   private int[][] drawList;
   /**
    * Drawn as layer kinds 6 and 7 and as hero overlays; for all three arrays the field named
    * direction is what selects the sprite sheet when drawing.
    */
   private ActorData[] traps;
   private ActorData[] effects;
   private ActorData[] statusEffects;
   /**
    * Set together with actionType and actionPending when the hero touches a door whose level
    * requirement is met: actionId takes door column 4 and actionType the door kind from column 5.
    * Nothing in this class sets actionPending back to false.
    */
   public int actionId = -1;
   public byte actionType = -1;
   public boolean actionPending = false;
   private Catalog game;
   /**
    * Indexed by each drawable's sheet field: spriteSheet for most sprites, objectType for items,
    * direction for ActorData and anchorX for signs.
    */
   private SpriteSheet[] spriteSheets;
   private MonsterData[] items;
   private Enemy[] enemies;
   private Hero hero;
   private Role[] signs;
   private Npc[] npcs;
   /**
    * Cumulative start indices into drawList: entry k is where the rows of layer kind k+2 begin,
    * and entry 9 is the total row count.
    */
   private int[] layerOffsets;
   /**
    * Maps a door kind 0..23 to its paired kind: 0-3 pairs with 8-11 and 4-7 with 12-15, each in
    * reversed order (0 to 11, 3 to 8), while 16-17 pairs with 20-21 and 18-19 with 22-23 the same
    * way (16 to 21). Looking up twice returns the start value, e.g. 2 maps to 9 and 9 maps back to
    * 2.
    */
   private static final byte[] directionMap = new byte[]{11, 10, 9, 8, 15, 14, 13, 12, 3, 2, 1, 0, 7, 6, 5, 4, 21, 20, 23, 22, 17, 16, 19, 18};
   /**
    * Incremented once per paint call; only its value mod 4 is read, to time the flash colors.
    */
   private int frameCounter;

   /**
    * Holds the game object used to raise hint events; the stage, camera and object arrays arrive
    * later through the setters.
    */
   public WorldView(Catalog game) {
      this.game = game;
   }

   /**
    * Each setter stores the given reference as is, so paint sees later changes made to these
    * arrays; after swapping in an array of a different length, buildDrawList has to run again.
    */
   public final void setStage(MapLoader stage) {
      this.stage = stage;
   }

   public final void setHero(Hero hero) {
      this.hero = hero;
   }

   public final void setEnemies(Enemy[] enemies) {
      this.enemies = enemies;
   }

   public final void setItems(MonsterData[] items) {
      this.items = items;
   }

   public final void setNpcs(Npc[] npcs) {
      this.npcs = npcs;
   }

   public final void setDoors(Sprite[] doors) {
      this.doors = doors;
   }

   public final void setTraps(ActorData[] traps) {
      this.traps = traps;
   }

   /**
    * Stores into effects, which paint draws as layer kind 7; setEffects below fills statusEffects
    * instead, whose entry 6 is drawn over the hero.
    */
   public final void setDecoys(ActorData[] effects) {
      this.effects = effects;
   }

   public final void setEffects(ActorData[] statusEffects) {
      this.statusEffects = statusEffects;
   }

   public final void setEffectSprites(Sprite[] effectSprites) {
      this.effectSprites = effectSprites;
   }

   public final void setMarkers(Sprite[] markers) {
      this.markers = markers;
   }

   public final void setPickups(Sprite[] pickups) {
      this.pickups = pickups;
   }

   public final void setSigns(Role[] signs) {
      this.signs = signs;
   }

   public final void setSpriteSheets(SpriteSheet[] spriteSheets) {
      this.spriteSheets = spriteSheets;
   }

   public final void setCamera(Hitbox camera) {
      this.camera = camera;
   }

   /**
    * Finds the first door whose kind equals directionMap[direction] and puts the hero just outside
    * it on the side that kind implies; direction must be 0..23 because it indexes the table. If no
    * door matches, the hero stays where it was. Door rows hold x, y, width, height, action id,
    * kind and required level.
    */
   public final void placeHeroBesideRect(byte direction) {
      int i = 0;

      while(true) {
         if (i < this.stage.doors.length) {
            // Doors of another kind are skipped; the loop ends at the first match because every
            // path after the switch reaches the return.
            if (this.stage.doors[i][5] != directionMap[direction]) {
               ++i;
               continue;
            }
            switch(this.stage.doors[i][5]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 16:
            case 17:
               // Kinds 0-3, 16 and 17: horizontally centered on the door, with y getSize() above
               // its top edge. Example: door x=100, y=200, width 40 and size 8 give (120, 192).
               this.hero.setPos(this.stage.doors[i][0] + (this.stage.doors[i][2] >> 1), this.stage.doors[i][1] - this.hero.getSize());
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 18:
            case 19:
               // Kinds 4-7, 18 and 19: x past the door's right edge by half the hero width plus
               // getSize(), y at the door's vertical middle.
               this.hero.setPos(this.stage.doors[i][0] + this.stage.doors[i][2] + (this.hero.getWidth() >> 1) + this.hero.getSize(), this.stage.doors[i][1] + (this.stage.doors[i][3] >> 1));
               break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 20:
            case 21:
               // Kinds 8-11, 20 and 21: centered horizontally, y below the bottom edge by the hero
               // height plus getSize(); the height is added because the hero's y is its bottom, as
               // the map clamps below treat it.
               this.hero.setPos(this.stage.doors[i][0] + (this.stage.doors[i][2] >> 1), this.stage.doors[i][1] + this.stage.doors[i][3] + this.hero.getHeight() + this.hero.getSize());
               break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 23:
               // Kinds 12-15, 22 and 23: the mirror of the right-side case, placed left of the
               // door's x by half the hero width plus getSize().
               this.hero.setPos(this.stage.doors[i][0] - (this.hero.getWidth() >> 1) - this.hero.getSize(), this.stage.doors[i][1] + (this.stage.doors[i][3] >> 1));
            }
         }

         return;
      }
   }

   public final void centerCameraOn(int x, int y) {
      // Stores the corner that puts (x, y) in the middle of the view, e.g. x=500 with width 240
      // gives 380; unlike the snap and follow methods it does not clamp to the map.
      this.camera.centerX = x - (this.camera.width >> 1);
      this.camera.centerY = y - (this.camera.height >> 1);
   }

   public final boolean stepCameraToward(int targetX, int targetY, int speed) {
      int[] dir;
      // Geometry.direction runs from the view's middle to the target; each component times speed
      // is shifted right by 8, so the components work as factors over 256, and the arithmetic
      // shift rounds negative steps down (-1.5 becomes -2). Example: component 181 and speed 4
      // give 724 >> 8 = 2.
      int stepX = (dir = Geometry.direction(this.camera.centerX + (this.camera.width >> 1), this.camera.centerY + (this.camera.height >> 1), targetX, targetY))[0] * speed >> 8;
      int stepY = dir[1] * speed >> 8;
      this.camera.centerX += stepX;
      this.camera.centerY += stepY;
      // Reports arrival once the view's middle lies within one step of the target on both axes; an
      // axis whose step rounded to 0 counts as arrived only on an exact match.
      return this.camera.centerX + (this.camera.width >> 1) >= targetX - Math.abs(stepX) && this.camera.centerX + (this.camera.width >> 1) <= targetX + Math.abs(stepX) && this.camera.centerY + (this.camera.height >> 1) >= targetY - Math.abs(stepY) && this.camera.centerY + (this.camera.height >> 1) <= targetY + Math.abs(stepY);
   }

   public final void snapCameraToHero(byte mode) {
      // Centers the view on the hero's spanX/spanY point for argument 0, then clamps with a zero
      // delta so the view stays inside the map.
      this.camera.centerX = this.hero.spanX((byte)0) - (this.camera.width >> 1);
      this.camera.centerY = this.hero.spanY((byte)0) - (this.camera.height >> 1);
      this.clampCamera(0, 0);
   }

   public final void followSprite(Actor actor, byte mode, byte flags) {
      // Moves a quarter of the remaining gap per call, so the view eases toward the actor: a
      // 40-pixel gap gives a 10-pixel step and the next call sees 30. The right shift rounds down,
      // so gaps of -1 to -3 still step -1 while gaps of 1 to 3 step 0.
      this.clampCamera(actor.spanX((byte)0) - this.camera.centerX - (this.camera.width >> 1) >> 2, actor.spanY((byte)0) - this.camera.centerY - (this.camera.height >> 1) >> 2);
   }

   /**
    * Applies the delta, then, only if the view now reaches past any map edge, walks the corner
    * back one pixel per pass; the cost grows with the overshoot.
    */
   private void clampCamera(int dx, int dy) {
      this.camera.centerX += dx;
      this.camera.centerY += dy;
      if (this.camera.centerX < 0 || this.camera.centerY < 0 || this.camera.centerX + this.camera.width > this.stage.mapWidth || this.camera.centerY + this.camera.height > this.stage.mapHeight) {
         // Left and top are fixed first, then right and bottom, so on a map narrower or shorter
         // than the view the later loops win and the corner ends negative with the right or bottom
         // edge on the map edge.
         while(this.camera.centerX < 0) {
            ++this.camera.centerX;
         }

         while(this.camera.centerY < 0) {
            ++this.camera.centerY;
         }

         while(true) {
            if (this.camera.centerX + this.camera.width > this.stage.mapWidth) {
               --this.camera.centerX;
               continue;
            }

            while(this.camera.centerY + this.camera.height > this.stage.mapHeight) {
               --this.camera.centerY;
            }

            return;
         }
      }
   }

   /**
    * Steps the actor with advance(), pushes it back inside the map, then undoes the step on the
    * first collision block it overlaps.
    */
   public final void moveSpriteWithCollision(Actor actor, int dx, int dy) {
      actor.advance();
      // The test uses the actor's edge-0 box, while the loops below treat posX as the horizontal
      // middle and posY as the bottom; each loop moves one pixel per pass until its condition
      // clears.
      if (actor.edgeX(actor.getPosX(), 0) < 0 || actor.edgeY(actor.getPosY(), 0) < 0 || actor.edgeX(actor.getPosX(), 0) + actor.widthAt(0) > this.stage.mapWidth || actor.edgeY(actor.getPosY(), 0) + actor.heightAt(0) > this.stage.mapHeight) {
         while(actor.getPosX() - (actor.getWidth() >> 1) < 0) {
            actor.moveBy(1, 0);
         }

         while(actor.getPosY() - actor.getHeight() < 0) {
            actor.moveBy(0, 1);
         }

         while(actor.getPosX() + (actor.getWidth() >> 1) > this.stage.mapWidth) {
            actor.moveBy(-1, 0);
         }

         // The bottom test compares posY itself, which is the lowest point under this convention.
         while(actor.getPosY() > this.stage.mapHeight) {
            actor.moveBy(0, -1);
         }

         // The actor is marked active whenever a map edge was crossed, as the block collision
         // below also does.
         actor.setActive(true);
      }

      for(int i = 0; i < this.stage.collisionBlocks.length; ++i) {
         // Blocks are rows of x, y, width and height; on the first overlap the step is reverted
         // with retreat() and velocity cleared, and later blocks are not checked.
         if (actor.hitsRect(actor.getPosX(), actor.getPosY(), this.stage.collisionBlocks[i][0], this.stage.collisionBlocks[i][1], this.stage.collisionBlocks[i][2], this.stage.collisionBlocks[i][3], 1, 1)) {
            actor.retreat();
            actor.resetVelocity();
            actor.setActive(true);
            return;
         }
      }

   }

   /**
    * Same advance and map clamp as moveSpriteWithCollision, for the hero, but with no block checks
    * and no setActive call.
    */
   public final void clampHeroToMap(int step) {
      this.hero.advance();
      if (this.hero.edgeX(this.hero.getPosX(), 0) < 0 || this.hero.edgeY(this.hero.getPosY(), 0) < 0 || this.hero.edgeX(this.hero.getPosX(), 0) + this.hero.widthAt(0) > this.stage.mapWidth || this.hero.edgeY(this.hero.getPosY(), 0) + this.hero.heightAt(0) > this.stage.mapHeight) {
         while(this.hero.getPosX() - (this.hero.getWidth() >> 1) < 0) {
            this.hero.moveBy(1, 0);
         }

         while(this.hero.getPosY() - this.hero.getHeight() < 0) {
            this.hero.moveBy(0, 1);
         }

         while(this.hero.getPosX() + (this.hero.getWidth() >> 1) > this.stage.mapWidth) {
            this.hero.moveBy(-1, 0);
         }

         while(this.hero.getPosY() > this.stage.mapHeight) {
            this.hero.moveBy(0, -1);
         }

      }
   }

   /**
    * Handles the door kinds 8-11 and 20-21 first, then collision blocks; the first matching door
    * or block ends the call.
    */
   public final void interactAtHero(int dx, int dy) {
      int i;
      for(i = 0; i < this.stage.doors.length; ++i) {
         if ((this.stage.doors[i][5] >= 8 && this.stage.doors[i][5] <= 11 || this.stage.doors[i][5] >= 20 && this.stage.doors[i][5] <= 21) && this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.doors[i][0], this.stage.doors[i][1], this.stage.doors[i][2], this.stage.doors[i][3], 0, 1)) {
            // Column 6 is the minimum Catalog.playerLevel; when it is met, column 4 and the kind
            // become the pending action, otherwise the doorHints entry at the same index is raised
            // as an event, so doorHints needs as many entries as doors.
            if (Catalog.playerLevel >= this.stage.doors[i][6]) {
               this.actionPending = true;
               this.actionId = this.stage.doors[i][4];
               this.actionType = (byte)this.stage.doors[i][5];
               return;
            }

            this.game.triggerEvent(true, -1, this.stage.doorHints[i]);
            return;
         }
      }

      // savedX stays 0 in the branch where the hero's box lies strictly inside the block's
      // horizontal span.
      int savedX = 0;

      for(i = 0; i < this.stage.collisionBlocks.length; ++i) {
         if (this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.collisionBlocks[i][0], this.stage.collisionBlocks[i][1], this.stage.collisionBlocks[i][2], this.stage.collisionBlocks[i][3], 1, 1)) {
            // If the hero's edge-0 box is no wider than the block, the horizontal value is picked
            // by where that box sits: left edge at or before the block's left gives -size/2, right
            // edge strictly inside gives 0, otherwise +size/2. A wider hero compares the middles
            // of its edge-1 box and the block instead.
            if (this.hero.widthAt(0) <= this.stage.collisionBlocks[i][2]) {
               if (this.hero.edgeX(this.hero.getPosX(), 0) <= this.stage.collisionBlocks[i][0]) {
                  this.hero.setPosX(-this.hero.getSize() >> 1);
                  // Vertical value: block bottom minus the hero's edge-1 top plus 1, the distance
                  // that would put that top one pixel below the block. Example: block y=100 and
                  // height 20 with hero top 110 gives 11.
                  this.hero.setPosY(this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3] - this.hero.edgeY(this.hero.getPosY(), 1) + 1);
                  savedX = this.hero.getSavedX();
               } else if (this.hero.edgeX(this.hero.getPosX(), 0) + this.hero.widthAt(0) < this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2]) {
                  this.hero.setPosX(0);
                  this.hero.setPosY(this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3] - this.hero.edgeY(this.hero.getPosY(), 1) + 1);
               } else {
                  this.hero.setPosX(this.hero.getSize() >> 1);
                  this.hero.setPosY(this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3] - this.hero.edgeY(this.hero.getPosY(), 1) + 1);
                  savedX = this.hero.getSavedX();
               }
            } else if (this.hero.edgeX(this.hero.getPosX(), 1) + (this.hero.widthAt(1) >> 1) <= this.stage.collisionBlocks[i][0] + (this.stage.collisionBlocks[i][2] >> 1)) {
               this.hero.setPosX(-this.hero.getSize() >> 1);
               this.hero.setPosY(this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3] - this.hero.edgeY(this.hero.getPosY(), 1) + 1);
               savedX = this.hero.getSavedX();
            } else {
               this.hero.setPosX(this.hero.getSize() >> 1);
               this.hero.setPosY(this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3] - this.hero.edgeY(this.hero.getPosY(), 1) + 1);
               savedX = this.hero.getSavedX();
            }

            // After advance(), X is set to savedX and Y to 0, and settleHero backs the step out if
            // the hero still overlaps a block.
            this.hero.advance();
            this.hero.setPosX(savedX);
            this.hero.setPosY(0);
            this.settleHero(1);
            return;
         }
      }

   }

   /**
    * Same shape as interactAtHero for door kinds 0-3 and 16-17, with the vertical value aimed at
    * the block's top instead of its bottom.
    */
   public final void moveUp(byte stepX, byte stepY) {
      int i;
      for(i = 0; i < this.stage.doors.length; ++i) {
         if ((this.stage.doors[i][5] >= 0 && this.stage.doors[i][5] <= 3 || this.stage.doors[i][5] >= 16 && this.stage.doors[i][5] <= 17) && this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.doors[i][0], this.stage.doors[i][1], this.stage.doors[i][2], this.stage.doors[i][3], 0, 1)) {
            // In game state 12 with no pending trap these doors only show their hint, whatever the
            // player level.
            if (Catalog.gameState == 12 && !Catalog.pendingTrap) {
               this.game.triggerEvent(true, -1, this.stage.doorHints[i]);
               return;
            }

            if (Catalog.playerLevel >= this.stage.doors[i][6]) {
               this.actionPending = true;
               this.actionId = this.stage.doors[i][4];
               this.actionType = (byte)this.stage.doors[i][5];
               return;
            }

            this.game.triggerEvent(true, -1, this.stage.doorHints[i]);
            return;
         }
      }

      int savedX = 0;

      for(i = 0; i < this.stage.collisionBlocks.length; ++i) {
         if (this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.collisionBlocks[i][0], this.stage.collisionBlocks[i][1], this.stage.collisionBlocks[i][2], this.stage.collisionBlocks[i][3], 1, 1)) {
            if (this.hero.widthAt(0) <= this.stage.collisionBlocks[i][2]) {
               if (this.hero.edgeX(this.hero.getPosX(), 0) <= this.stage.collisionBlocks[i][0]) {
                  this.hero.setPosX(-this.hero.getSize() >> 1);
                  // Vertical value: minus (hero edge-1 bottom minus block top plus 1). Example:
                  // block top 100, hero top 90 and height 20 give -11.
                  this.hero.setPosY(-(this.hero.edgeY(this.hero.getPosY(), 1) + this.hero.heightAt(1) - this.stage.collisionBlocks[i][1] + 1));
                  savedX = this.hero.getSavedX();
               } else if (this.hero.edgeX(this.hero.getPosX(), 0) + this.hero.widthAt(0) < this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2]) {
                  this.hero.setPosX(0);
                  this.hero.setPosY(-(this.hero.edgeY(this.hero.getPosY(), 1) + this.hero.heightAt(1) - this.stage.collisionBlocks[i][1] + 1));
               } else {
                  this.hero.setPosX(this.hero.getSize() >> 1);
                  this.hero.setPosY(-(this.hero.edgeY(this.hero.getPosY(), 1) + this.hero.heightAt(1) - this.stage.collisionBlocks[i][1] + 1));
                  savedX = this.hero.getSavedX();
               }
            } else if (this.hero.edgeX(this.hero.getPosX(), 1) + (this.hero.widthAt(1) >> 1) <= this.stage.collisionBlocks[i][0] + (this.stage.collisionBlocks[i][2] >> 1)) {
               this.hero.setPosX(-this.hero.getSize() >> 1);
               this.hero.setPosY(-(this.hero.edgeY(this.hero.getPosY(), 1) + this.hero.heightAt(1) - this.stage.collisionBlocks[i][1] + 1));
               savedX = this.hero.getSavedX();
            } else {
               this.hero.setPosX(this.hero.getSize() >> 1);
               this.hero.setPosY(-(this.hero.edgeY(this.hero.getPosY(), 1) + this.hero.heightAt(1) - this.stage.collisionBlocks[i][1] + 1));
               savedX = this.hero.getSavedX();
            }

            this.hero.advance();
            this.hero.setPosX(savedX);
            this.hero.setPosY(0);
            this.settleHero(1);
         }
      }

   }

   /**
    * Door kinds 12-15 and 22-23; the block case swaps axes compared with moveUp, choosing the
    * vertical value from -size/2, 0 or +size/2 and computing the horizontal one.
    */
   public final void moveLeft(byte stepX, byte stepY) {
      int i;
      for(i = 0; i < this.stage.doors.length; ++i) {
         if ((this.stage.doors[i][5] >= 12 && this.stage.doors[i][5] <= 15 || this.stage.doors[i][5] >= 22 && this.stage.doors[i][5] <= 23) && this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.doors[i][0], this.stage.doors[i][1], this.stage.doors[i][2], this.stage.doors[i][3], 0, 1)) {
            if (Catalog.playerLevel >= this.stage.doors[i][6]) {
               this.actionPending = true;
               this.actionId = this.stage.doors[i][4];
               this.actionType = (byte)this.stage.doors[i][5];
               return;
            }

            this.game.triggerEvent(true, -1, this.stage.doorHints[i]);
            return;
         }
      }

      int savedY = 0;

      for(i = 0; i < this.stage.collisionBlocks.length; ++i) {
         if (this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.collisionBlocks[i][0], this.stage.collisionBlocks[i][1], this.stage.collisionBlocks[i][2], this.stage.collisionBlocks[i][3], 1, 1)) {
            if (this.hero.heightAt(0) <= this.stage.collisionBlocks[i][3]) {
               if (this.hero.edgeY(this.hero.getPosY(), 0) <= this.stage.collisionBlocks[i][1]) {
                  // Horizontal value: minus (hero edge-1 right edge minus block left plus 1), e.g.
                  // hero x 90, width 20 and block x 100 give -11.
                  this.hero.setPosX(-(this.hero.edgeX(this.hero.getPosX(), 1) + this.hero.widthAt(1) - this.stage.collisionBlocks[i][0] + 1));
                  this.hero.setPosY(-this.hero.getSize() >> 1);
                  savedY = this.hero.getSavedY();
               } else if (this.hero.edgeY(this.hero.getPosY(), 0) + this.hero.heightAt(0) < this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3]) {
                  this.hero.setPosX(-(this.hero.edgeX(this.hero.getPosX(), 1) + this.hero.widthAt(1) - this.stage.collisionBlocks[i][0] + 1));
                  this.hero.setPosY(0);
               } else {
                  this.hero.setPosX(-(this.hero.edgeX(this.hero.getPosX(), 1) + this.hero.widthAt(1) - this.stage.collisionBlocks[i][0] + 1));
                  this.hero.setPosY(this.hero.getSize() >> 1);
                  savedY = this.hero.getSavedY();
               }
            } else if (this.hero.edgeY(this.hero.getPosY(), 1) + (this.hero.heightAt(1) >> 1) <= this.stage.collisionBlocks[i][1] + (this.stage.collisionBlocks[i][3] >> 1)) {
               this.hero.setPosX(-(this.hero.edgeX(this.hero.getPosX(), 1) + this.hero.widthAt(1) - this.stage.collisionBlocks[i][0] + 1));
               this.hero.setPosY(-this.hero.getSize() >> 1);
               savedY = this.hero.getSavedY();
            } else {
               this.hero.setPosX(-(this.hero.edgeX(this.hero.getPosX(), 1) + this.hero.widthAt(1) - this.stage.collisionBlocks[i][0] + 1));
               this.hero.setPosY(this.hero.getSize() >> 1);
               savedY = this.hero.getSavedY();
            }

            // X is zeroed and Y set from savedY before settleHero, the transpose of the vertical
            // methods.
            this.hero.advance();
            this.hero.setPosX(0);
            this.hero.setPosY(savedY);
            this.settleHero(1);
            return;
         }
      }

   }

   /**
    * Door kinds 4-7 and 18-19; like moveLeft, but the horizontal value is the block's right edge
    * minus the hero's edge-1 left plus 1, e.g. block x 100, width 20 and hero left 110 give 11.
    */
   public final void moveRight(byte stepX, byte stepY) {
      int i;
      for(i = 0; i < this.stage.doors.length; ++i) {
         if ((this.stage.doors[i][5] >= 4 && this.stage.doors[i][5] <= 7 || this.stage.doors[i][5] >= 18 && this.stage.doors[i][5] <= 19) && this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.doors[i][0], this.stage.doors[i][1], this.stage.doors[i][2], this.stage.doors[i][3], 0, 1)) {
            if (Catalog.playerLevel >= this.stage.doors[i][6]) {
               this.actionPending = true;
               this.actionId = this.stage.doors[i][4];
               this.actionType = (byte)this.stage.doors[i][5];
               return;
            }

            this.game.triggerEvent(true, -1, this.stage.doorHints[i]);
            return;
         }
      }

      int savedY = 0;

      for(i = 0; i < this.stage.collisionBlocks.length; ++i) {
         if (this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.collisionBlocks[i][0], this.stage.collisionBlocks[i][1], this.stage.collisionBlocks[i][2], this.stage.collisionBlocks[i][3], 1, 1)) {
            if (this.hero.heightAt(0) <= this.stage.collisionBlocks[i][3]) {
               if (this.hero.edgeY(this.hero.getPosY(), 0) <= this.stage.collisionBlocks[i][1]) {
                  this.hero.setPosX(this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2] - this.hero.edgeX(this.hero.getPosX(), 1) + 1);
                  this.hero.setPosY(-this.hero.getSize() >> 1);
                  savedY = this.hero.getSavedY();
               } else if (this.hero.edgeY(this.hero.getPosY(), 0) + this.hero.heightAt(0) < this.stage.collisionBlocks[i][1] + this.stage.collisionBlocks[i][3]) {
                  this.hero.setPosX(this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2] - this.hero.edgeX(this.hero.getPosX(), 1) + 1);
                  this.hero.setPosY(0);
               } else {
                  this.hero.setPosX(this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2] - this.hero.edgeX(this.hero.getPosX(), 1) + 1);
                  this.hero.setPosY(this.hero.getSize() >> 1);
                  savedY = this.hero.getSavedY();
               }
            } else if (this.hero.edgeY(this.hero.getPosY(), 1) + (this.hero.heightAt(1) >> 1) <= this.stage.collisionBlocks[i][1] + (this.stage.collisionBlocks[i][3] >> 1)) {
               this.hero.setPosX(this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2] - this.hero.edgeX(this.hero.getPosX(), 1) + 1);
               this.hero.setPosY(-this.hero.getSize() >> 1);
               savedY = this.hero.getSavedY();
            } else {
               this.hero.setPosX(this.stage.collisionBlocks[i][0] + this.stage.collisionBlocks[i][2] - this.hero.edgeX(this.hero.getPosX(), 1) + 1);
               this.hero.setPosY(this.hero.getSize() >> 1);
               savedY = this.hero.getSavedY();
            }

            this.hero.advance();
            this.hero.setPosX(0);
            this.hero.setPosY(savedY);
            this.settleHero(1);
            return;
         }
      }

   }

   /**
    * Reverts the last step, clears velocity and sets active on the first block the hero overlaps,
    * passing margin as hitsRect's seventh argument; later blocks are not checked.
    */
   private void settleHero(int margin) {
      for(int i = 0; i < this.stage.collisionBlocks.length; ++i) {
         if (this.hero.hitsRect(this.hero.getPosX(), this.hero.getPosY(), this.stage.collisionBlocks[i][0], this.stage.collisionBlocks[i][1], this.stage.collisionBlocks[i][2], this.stage.collisionBlocks[i][3], margin, 1)) {
            this.hero.retreat();
            this.hero.resetVelocity();
            this.hero.setActive(true);
            return;
         }
      }

   }

   /**
    * Must run after the stage and every object array are set, and again whenever any of their
    * lengths change, since paint writes exactly one row per object at these offsets.
    */
   public final void buildDrawList() {
      this.layerOffsets = new int[10];
      // Slot topCount holds the hero; paint fills slots 0 to topCells.length-1 with top cells and
      // puts the hero at topCells.length, so stage.topCount has to equal topCells.length. Example:
      // 5 top cells, 3 enemies and 2 items give offsets 6, 9 and 11.
      this.layerOffsets[0] = this.stage.topCount + 1;
      this.layerOffsets[1] = this.layerOffsets[0] + this.enemies.length;
      this.layerOffsets[2] = this.layerOffsets[1] + this.items.length;
      this.layerOffsets[3] = this.layerOffsets[2] + this.npcs.length;
      this.layerOffsets[4] = this.layerOffsets[3] + this.doors.length;
      this.layerOffsets[5] = this.layerOffsets[4] + this.traps.length;
      this.layerOffsets[6] = this.layerOffsets[5] + this.effects.length;
      this.layerOffsets[7] = this.layerOffsets[6] + this.effectSprites.length;
      this.layerOffsets[8] = this.layerOffsets[7] + this.signs.length;
      this.layerOffsets[9] = this.layerOffsets[8] + this.stage.elements.length;
      this.drawList = new int[this.layerOffsets[9]][];

      // Rows are allocated once here and reused by paint each frame, so drawing allocates no rows.
      for(int i = 0; i < this.drawList.length; ++i) {
         this.drawList[i] = new int[3];
      }

   }

   /**
    * Treats x as a horizontal middle with width as a margin on both sides and y as the bottom; the
    * tests are strict, so touching edges count as outside. Example: view 0..240, x=250 and width
    * 20 give 270 > 0 and 230 < 240, so true.
    */
   public final boolean intersectsCamera(int x, int y, int width, int height) {
      if (x + width > this.camera.centerX && x - width < this.camera.centerX + this.camera.width && y > this.camera.centerY && y - height < this.camera.centerY + this.camera.height) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * buildDrawList must have run for the current arrays; frameCounter advances on every call,
    * flashing or not.
    */
   public final void paint(Graphics graphics) {
      ++this.frameCounter;
      int i;
      // While Catalog.flashing the whole view is black (0) for two frames and white (0xFFFFFF) for
      // two, and ground cells, pickups, top cells and stage elements are skipped; actors are still
      // drawn over it.
      if (!Catalog.flashing) {
         fillRectColor(graphics, this.stage.getBackgroundColor(), this.camera.viewX, this.camera.viewY, this.camera.width, this.camera.height);

         for(i = 0; i < this.stage.groundCells.length; ++i) {
            // Cell rows hold tile image index, x, y and transform; a cell is drawn when its corner
            // lies within one tile of the view on the top and left and inside it on the bottom and
            // right, since the image extends down and right from that corner.
            if (this.stage.groundCells[i][2] >= this.camera.centerY - this.stage.tileHeight && this.stage.groundCells[i][2] <= this.camera.centerY + this.camera.height && this.stage.groundCells[i][1] >= this.camera.centerX - this.stage.tileWidth && this.stage.groundCells[i][1] <= this.camera.centerX + this.camera.width) {
               // Transform 0 draws the image as is with anchor 0, which MIDP treats as top-left;
               // 1, 2 and 3 go to Catalog.drawFlipped with modes 2, 1 and 3, and other values draw
               // nothing.
               switch(this.stage.groundCells[i][3]) {
               case 0:
                  graphics.drawImage(this.stage.tileImages[this.stage.groundCells[i][0]], this.stage.groundCells[i][1] - this.camera.centerX, this.stage.groundCells[i][2] - this.camera.centerY, 0);
                  break;
               case 1:
                  Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.groundCells[i][0]], 2, this.stage.groundCells[i][1] - this.camera.centerX, this.stage.groundCells[i][2] - this.camera.centerY, 0);
                  break;
               case 2:
                  Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.groundCells[i][0]], 1, this.stage.groundCells[i][1] - this.camera.centerX, this.stage.groundCells[i][2] - this.camera.centerY, 0);
                  break;
               case 3:
                  Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.groundCells[i][0]], 3, this.stage.groundCells[i][1] - this.camera.centerX, this.stage.groundCells[i][2] - this.camera.centerY, 0);
               }
            }
         }

         // Pickups are drawn without camera culling and advance one animation frame per paint,
         // only while not flashing.
         for(i = 0; i < this.pickups.length; ++i) {
            this.spriteSheets[this.pickups[i].spriteSheet].draw(graphics, this.pickups[i].getPosX() - this.camera.centerX, this.pickups[i].getPosY() - this.camera.centerY, this.pickups[i].getFrame(), this.pickups[i].getFlip());
            this.pickups[i].nextFrame();
         }
      } else if (this.frameCounter % 4 < 2) {
         fillRectColor(graphics, 0, this.camera.viewX, this.camera.viewY, this.camera.width, this.camera.height);
      } else {
         fillRectColor(graphics, 16777215, this.camera.viewX, this.camera.viewY, this.camera.width, this.camera.height);
      }

      // Each entry: layer kind, index within that layer, depth used for sorting
      int index;
      for(i = 0; i < this.stage.topCells.length; ++i) {
         this.drawList[i][0] = 0;
         this.drawList[i][1] = i;
         // Top cells sort by their image's bottom edge, y plus image height, so actors standing
         // lower than that edge are drawn over them.
         this.drawList[i][2] = this.stage.topCells[i][2] + this.stage.tileImages[this.stage.topCells[i][0]].getHeight();
      }

      this.drawList[this.stage.topCells.length][0] = 1;
      this.drawList[this.stage.topCells.length][1] = 0;
      // The hero, enemies, items and NPCs sort by posY, their bottom.
      this.drawList[this.stage.topCells.length][2] = this.hero.getPosY();
      index = 0;

      for(i = this.layerOffsets[0]; i < this.layerOffsets[1]; ++i) {
         this.drawList[i][0] = 2;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.enemies[index].getPosY();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[1]; i < this.layerOffsets[2]; ++i) {
         this.drawList[i][0] = 3;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.items[index].getPosY();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[2]; i < this.layerOffsets[3]; ++i) {
         this.drawList[i][0] = 4;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.npcs[index].getPosY();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[3]; i < this.layerOffsets[4]; ++i) {
         this.drawList[i][0] = 5;
         this.drawList[i][1] = index;
         // Doors, traps, effects and effect sprites sort by posY plus getLift() but are drawn at
         // posY minus getLift(), so a larger lift draws the object higher on screen and later in
         // the list.
         this.drawList[i][2] = this.doors[index].getPosY() + this.doors[index].getLift();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[4]; i < this.layerOffsets[5]; ++i) {
         this.drawList[i][0] = 6;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.traps[index].getPosY() + this.traps[index].getLift();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[5]; i < this.layerOffsets[6]; ++i) {
         this.drawList[i][0] = 7;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.effects[index].getPosY() + this.effects[index].getLift();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[6]; i < this.layerOffsets[7]; ++i) {
         this.drawList[i][0] = 8;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.effectSprites[index].getPosY() + this.effectSprites[index].getLift();
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[7]; i < this.layerOffsets[8]; ++i) {
         this.drawList[i][0] = 9;
         this.drawList[i][1] = index;
         // Signs sort by posY and are drawn at posY minus posZ, with anchorX as the sprite sheet
         // index.
         this.drawList[i][2] = this.signs[index].posY;
         ++index;
      }

      index = 0;

      for(i = this.layerOffsets[8]; i < this.layerOffsets[9]; ++i) {
         this.drawList[i][0] = 10;
         this.drawList[i][1] = index;
         this.drawList[i][2] = this.stage.elements[index].getPosY();
         ++index;
      }

      int[] tmp = null;

      // Sort entries by depth so nearer objects are drawn last
      for(i = 0; i < this.drawList.length; ++i) {
         for(index = i + 1; index < this.drawList.length; ++index) {
            // Swaps whenever a later row is shallower, giving ascending depth with a quadratic
            // number of compares; the order among equal depths depends on fill order and the
            // swaps, not on layer kind.
            if (this.drawList[index][2] < this.drawList[i][2]) {
               tmp = this.drawList[index];
               this.drawList[index] = this.drawList[i];
               this.drawList[i] = tmp;
            }
         }
      }

      for(i = 0; i < this.drawList.length; ++i) {
         switch(this.drawList[i][0]) {
         case 0:
            // Top cells use the same window as ground cells and are skipped entirely while
            // flashing.
            if (!Catalog.flashing && this.stage.topCells[this.drawList[i][1]][2] >= this.camera.centerY - this.stage.tileHeight && this.stage.topCells[this.drawList[i][1]][2] <= this.camera.centerY + this.camera.height && this.stage.topCells[this.drawList[i][1]][1] >= this.camera.centerX - this.stage.tileWidth && this.stage.topCells[this.drawList[i][1]][1] <= this.camera.centerX + this.camera.width) {
               switch(this.stage.topCells[this.drawList[i][1]][3]) {
               case 0:
                  graphics.drawImage(this.stage.tileImages[this.stage.topCells[this.drawList[i][1]][0]], this.stage.topCells[this.drawList[i][1]][1] - this.camera.centerX, this.stage.topCells[this.drawList[i][1]][2] - this.camera.centerY, 0);
                  break;
               case 1:
                  Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.topCells[this.drawList[i][1]][0]], 2, this.stage.topCells[this.drawList[i][1]][1] - this.camera.centerX, this.stage.topCells[this.drawList[i][1]][2] - this.camera.centerY, 0);
                  break;
               case 2:
                  Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.topCells[this.drawList[i][1]][0]], 1, this.stage.topCells[this.drawList[i][1]][1] - this.camera.centerX, this.stage.topCells[this.drawList[i][1]][2] - this.camera.centerY, 0);
                  break;
               case 3:
                  Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.topCells[this.drawList[i][1]][0]], 3, this.stage.topCells[this.drawList[i][1]][1] - this.camera.centerX, this.stage.topCells[this.drawList[i][1]][2] - this.camera.centerY, 0);
               }
            }
            break;
         case 1:
            if (this.hero.visible) {
               // The hero's extras are the size indicator under the sprite, marker 3 when
               // getSlotIndex() is 5, and statusEffects[6] when toggle 0 is on; each overlay
               // advances its animation only when drawn.
               drawIndicator(graphics, this.hero.getPosX() - this.camera.centerX, this.hero.getPosY() - this.camera.centerY, this.hero.getWidth());
               this.spriteSheets[this.hero.getSpriteSheet()].draw(graphics, this.hero.getPosX() - this.camera.centerX, this.hero.getPosY() - this.camera.centerY, this.hero.getFrame(), this.hero.getFlip());
               if (this.hero.getSlotIndex() == 5) {
                  this.spriteSheets[this.markers[3].spriteSheet].draw(graphics, this.hero.getPosX() - this.camera.centerX, this.hero.getPosY() - this.camera.centerY, this.markers[3].getFrame(), this.markers[3].getFlip());
                  this.markers[3].nextFrame();
               }

               if (this.hero.isToggled(0)) {
                  this.spriteSheets[this.statusEffects[6].direction].draw(graphics, this.hero.getPosX() - this.camera.centerX, this.hero.getPosY() - this.camera.centerY, this.statusEffects[6].getFrame(), this.statusEffects[6].getFlip());
                  this.statusEffects[6].nextFrame();
               }

               this.drawPopup(graphics, this.hero);
            }
            break;
         case 2:
            if (this.enemies[this.drawList[i][1]].visible) {
               drawIndicator(graphics, this.enemies[this.drawList[i][1]].getPosX() - this.camera.centerX, this.enemies[this.drawList[i][1]].getPosY() - this.camera.centerY, this.enemies[this.drawList[i][1]].getWidth());
               this.spriteSheets[this.enemies[this.drawList[i][1]].spriteSheet].draw(graphics, this.enemies[this.drawList[i][1]].getPosX() - this.camera.centerX, this.enemies[this.drawList[i][1]].getPosY() - this.camera.centerY, this.enemies[this.drawList[i][1]].getFrame(), this.enemies[this.drawList[i][1]].getFlip());
            }

            // Enemies and items count down their popup even while hidden; the hero's popup runs
            // only while visible, and NPCs have none here.
            this.drawPopup(graphics, this.enemies[this.drawList[i][1]]);
            break;
         case 3:
            if (this.items[this.drawList[i][1]].visible) {
               drawIndicator(graphics, this.items[this.drawList[i][1]].getPosX() - this.camera.centerX, this.items[this.drawList[i][1]].getPosY() - this.camera.centerY, this.items[this.drawList[i][1]].getWidth());
               this.spriteSheets[this.items[this.drawList[i][1]].objectType].draw(graphics, this.items[this.drawList[i][1]].getPosX() - this.camera.centerX, this.items[this.drawList[i][1]].getPosY() - this.camera.centerY, this.items[this.drawList[i][1]].getFrame(), this.items[this.drawList[i][1]].getFlip());
            }

            this.drawPopup(graphics, this.items[this.drawList[i][1]]);
            break;
         case 4:
            if (this.npcs[this.drawList[i][1]].visible) {
               drawIndicator(graphics, this.npcs[this.drawList[i][1]].getPosX() - this.camera.centerX, this.npcs[this.drawList[i][1]].getPosY() - this.camera.centerY, this.npcs[this.drawList[i][1]].getWidth());
               this.spriteSheets[this.npcs[this.drawList[i][1]].spriteSheet].draw(graphics, this.npcs[this.drawList[i][1]].getPosX() - this.camera.centerX, this.npcs[this.drawList[i][1]].getPosY() - this.camera.centerY, this.npcs[this.drawList[i][1]].getFrame(), this.npcs[this.drawList[i][1]].getFlip());
               // effectSprites is indexed by NPC index here, so it needs at least as many entries
               // as npcs; its image and the target marker sit 50 pixels above the NPC's posY.
               int npcIndex = this.drawList[i][1];
               if (this.effectSprites[npcIndex].visible) {
                  this.spriteSheets[this.effectSprites[npcIndex].spriteSheet].draw(graphics, this.npcs[npcIndex].getPosX() - this.camera.centerX, this.npcs[npcIndex].getPosY() - 50 - this.camera.centerY, this.effectSprites[npcIndex].getFrame(), 0);
                  this.effectSprites[npcIndex].nextFrame();
               }

               // Marker 1 follows the NPC whose index equals Catalog.targetIndex; -1 means no
               // target.
               if (Catalog.targetIndex != -1 && Catalog.targetIndex == this.drawList[i][1]) {
                  this.spriteSheets[this.markers[1].spriteSheet].draw(graphics, this.npcs[Catalog.targetIndex].getPosX() - this.camera.centerX, this.npcs[Catalog.targetIndex].getPosY() - 50 - this.camera.centerY, this.markers[1].getFrame(), 0);
                  this.markers[1].nextFrame();
               }
            }
            break;
         case 5:
            if (this.doors[this.drawList[i][1]].visible) {
               this.spriteSheets[this.doors[this.drawList[i][1]].spriteSheet].draw(graphics, this.doors[this.drawList[i][1]].getPosX() - this.camera.centerX, this.doors[this.drawList[i][1]].getPosY() - this.doors[this.drawList[i][1]].getLift() - this.camera.centerY, this.doors[this.drawList[i][1]].getFrame(), this.doors[this.drawList[i][1]].getFlip());
            }
            break;
         case 6:
            if (this.traps[this.drawList[i][1]].visible) {
               this.spriteSheets[this.traps[this.drawList[i][1]].direction].draw(graphics, this.traps[this.drawList[i][1]].getPosX() - this.camera.centerX, this.traps[this.drawList[i][1]].getPosY() - this.traps[this.drawList[i][1]].getLift() - this.camera.centerY, this.traps[this.drawList[i][1]].getFrame(), this.traps[this.drawList[i][1]].getFlip());
            }
            break;
         case 7:
            if (this.effects[this.drawList[i][1]].visible) {
               this.spriteSheets[this.effects[this.drawList[i][1]].direction].draw(graphics, this.effects[this.drawList[i][1]].getPosX() - this.camera.centerX, this.effects[this.drawList[i][1]].getPosY() - this.effects[this.drawList[i][1]].getLift() - this.camera.centerY, this.effects[this.drawList[i][1]].getFrame(), this.effects[this.drawList[i][1]].getFlip());
            }
            break;
         case 8:
            if (this.effectSprites[this.drawList[i][1]].visible) {
               this.spriteSheets[this.effectSprites[this.drawList[i][1]].spriteSheet].draw(graphics, this.effectSprites[this.drawList[i][1]].getPosX() - this.camera.centerX, this.effectSprites[this.drawList[i][1]].getPosY() - this.effectSprites[this.drawList[i][1]].getLift() - this.camera.centerY, this.effectSprites[this.drawList[i][1]].getFrame(), this.effectSprites[this.drawList[i][1]].getFlip());
            }
            break;
         case 9:
            if (this.signs[this.drawList[i][1]].visible) {
               this.spriteSheets[this.signs[this.drawList[i][1]].anchorX].draw(graphics, this.signs[this.drawList[i][1]].posX - this.camera.centerX, this.signs[this.drawList[i][1]].posY - this.signs[this.drawList[i][1]].posZ - this.camera.centerY, this.signs[this.drawList[i][1]].getSpriteFrame(), this.signs[this.drawList[i][1]].getFlip());
            }
            break;
         case 10:
            // Elements are culled with the sheet's extentY and extentX for the current frame: y
            // from the view top down to its bottom plus the vertical extent, x within half the
            // horizontal extent beyond either side.
            if (!Catalog.flashing && this.stage.elements[this.drawList[i][1]].getPosY() >= this.camera.centerY && this.stage.elements[this.drawList[i][1]].getPosY() <= this.camera.centerY + this.camera.height + this.stage.elementSprites[this.stage.elements[this.drawList[i][1]].spriteSheet].extentY(this.stage.elements[this.drawList[i][1]].getFrame(), this.stage.elements[this.drawList[i][1]].getPosY()) && this.stage.elements[this.drawList[i][1]].getPosX() >= this.camera.centerX - (this.stage.elementSprites[this.stage.elements[this.drawList[i][1]].spriteSheet].extentX(this.stage.elements[this.drawList[i][1]].getFrame(), this.stage.elements[this.drawList[i][1]].getPosX()) >> 1) && this.stage.elements[this.drawList[i][1]].getPosX() <= this.camera.centerX + this.camera.width + (this.stage.elementSprites[this.stage.elements[this.drawList[i][1]].spriteSheet].extentX(this.stage.elements[this.drawList[i][1]].getFrame(), this.stage.elements[this.drawList[i][1]].getPosX()) >> 1)) {
               this.stage.elementSprites[this.stage.elements[this.drawList[i][1]].spriteSheet].draw(graphics, this.stage.elements[this.drawList[i][1]].getPosX() - this.camera.centerX, this.stage.elements[this.drawList[i][1]].getPosY() - this.camera.centerY, this.stage.elements[this.drawList[i][1]].getFrame(), this.stage.elements[this.drawList[i][1]].getFlip());
               this.stage.elements[this.drawList[i][1]].nextFrame();
            }
         }
      }

      for(i = 0; i < this.stage.skyCells.length; ++i) {
         // Sky cells are drawn last, above everything, shifted horizontally by
         // Catalog.cameraOffsets[0] both in the cull test and when drawn, and they are drawn even
         // while flashing.
         if (this.stage.skyCells[i][2] >= this.camera.centerY - this.stage.tileHeight && this.stage.skyCells[i][2] <= this.camera.centerY + this.camera.height && this.stage.skyCells[i][1] + Catalog.cameraOffsets[0] >= this.camera.centerX - this.stage.tileWidth && this.stage.skyCells[i][1] + Catalog.cameraOffsets[0] <= this.camera.centerX + this.camera.width) {
            switch(this.stage.skyCells[i][3]) {
            case 0:
               graphics.drawImage(this.stage.tileImages[this.stage.skyCells[i][0]], this.stage.skyCells[i][1] + Catalog.cameraOffsets[0] - this.camera.centerX, this.stage.skyCells[i][2] - this.camera.centerY, 0);
               break;
            case 1:
               Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.skyCells[i][0]], 2, this.stage.skyCells[i][1] + Catalog.cameraOffsets[0] - this.camera.centerX, this.stage.skyCells[i][2] - this.camera.centerY, 0);
               break;
            case 2:
               Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.skyCells[i][0]], 1, this.stage.skyCells[i][1] + Catalog.cameraOffsets[0] - this.camera.centerX, this.stage.skyCells[i][2] - this.camera.centerY, 0);
               break;
            case 3:
               Catalog.drawFlipped(graphics, this.stage.tileImages[this.stage.skyCells[i][0]], 3, this.stage.skyCells[i][1] + Catalog.cameraOffsets[0] - this.camera.centerX, this.stage.skyCells[i][2] - this.camera.centerY, 0);
            }
         }
      }

      // Screen shake: alternate the camera offset while the counter runs down
      if (this.camera.active && this.camera.slot > 0) {
         // The camera moves after drawing, so the shake shows on the next frame and the slot
         // parity sets the direction. Example: slot 4 gives +2, -2, +2, -2 and nets zero, while
         // slot 3 gives -2, +2, -2 and leaves the corner 2 smaller on both axes.
         --this.camera.slot;
         if (this.camera.slot % 2 == 0) {
            this.camera.centerX -= 2;
            this.camera.centerY -= 2;
         } else {
            this.camera.centerX += 2;
            this.camera.centerY += 2;
         }
      }

   }

   /**
    * The color is a 0xRRGGBB value and stays set on the Graphics for the draws that follow.
    */
   private static void fillRectColor(Graphics graphics, int color, int x, int y, int width, int height) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   // Floating number above the actor rises a little on each remaining frame
   private void drawPopup(Graphics graphics, Actor actor) {
      // fadeFrames counts down once per call while it is 0 or more; after the decrement, values 6
      // to 1 draw the number 40 to 50 pixels above posY, 2 higher per step, passing 0 as the
      // fourth argument for 6 to 4 and 1 for 3 to 1. Example: from 7, six calls draw, two more
      // reach -1, and each later call hides the actor with setShown(false).
      if (actor.fadeFrames >= 0) {
         --actor.fadeFrames;
         // An idle actor still counts down but draws nothing.
         if (!actor.isIdle()) {
            if (actor.fadeFrames == 6) {
               Catalog.drawFloatingNumber(graphics, actor.getPosX() - this.camera.centerX, actor.getPosY() - 40 - this.camera.centerY, 1, 0, actor.shade);
            } else if (actor.fadeFrames == 5) {
               Catalog.drawFloatingNumber(graphics, actor.getPosX() - this.camera.centerX, actor.getPosY() - 42 - this.camera.centerY, 1, 0, actor.shade);
            } else if (actor.fadeFrames == 4) {
               Catalog.drawFloatingNumber(graphics, actor.getPosX() - this.camera.centerX, actor.getPosY() - 44 - this.camera.centerY, 1, 0, actor.shade);
            } else if (actor.fadeFrames == 3) {
               Catalog.drawFloatingNumber(graphics, actor.getPosX() - this.camera.centerX, actor.getPosY() - 46 - this.camera.centerY, 1, 1, actor.shade);
            } else if (actor.fadeFrames == 2) {
               Catalog.drawFloatingNumber(graphics, actor.getPosX() - this.camera.centerX, actor.getPosY() - 48 - this.camera.centerY, 1, 1, actor.shade);
            } else if (actor.fadeFrames == 1) {
               Catalog.drawFloatingNumber(graphics, actor.getPosX() - this.camera.centerX, actor.getPosY() - 50 - this.camera.centerY, 1, 1, actor.shade);
            }
         }
      } else {
         actor.setShown(false);
      }

   }

   // Picks one of three indicator images by the given width
   private static void drawIndicator(Graphics graphics, int x, int y, int width) {
      // Widths up to 47 use image 40, 48 to 80 use image 41, and wider ones image 42; the image is
      // centered on (x, y), which callers pass as the actor's posX and posY in view coordinates.
      if (width < 48) {
         graphics.drawImage(Catalog.popupImages[40], x, y, Graphics.HCENTER | Graphics.VCENTER);
      } else if (width >= 48 && width <= 80) {
         graphics.drawImage(Catalog.popupImages[41], x, y, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         graphics.drawImage(Catalog.popupImages[42], x, y, Graphics.HCENTER | Graphics.VCENTER);
      }

   }
}
