/*
 * Creates Box2D bodies in the World given at construction, each with one fixture whose physical
 * properties come from a material code. makeFixture maps the code to density, friction and
 * restitution on a new FixtureDef. The two body methods fill a BodyDef, create the body, build a
 * temporary shape, attach it through makeFixture and then dispose the shape. The engine controller
 * is stored but not used by these methods.
 */
package com.briradex.engine.ui.world;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.briradex.engine.EngineController;

public class BodyFactory {
    /**
     * Material codes for makeFixture; the numbers only select a switch case, and any other value
     * gets the default settings.
     */
    public final static int STEEL = 0;
    public final static int WOOD = 1;
    public final static int RUBBER = 2;
    public final static int STONE = 3;
    public final static int SUPER_RUBBER = 4;

    EngineController engine;

    World world;

    public BodyFactory(EngineController _engine, World _world) {
        engine = _engine;
        world = _world;
    }

    /**
     * Static, so it needs no factory instance; the shape is only referenced, so the caller must
     * keep it undisposed until a fixture is created from this definition.
     */
    public static FixtureDef makeFixture(int set, Shape shape) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;

        switch(set) {
            case STEEL:
                fixtureDef.density = 0.99f;
                fixtureDef.friction = 0.3f;
                fixtureDef.restitution = 0.1f;
                break;
            case WOOD:
                fixtureDef.density = 0.5f;
                fixtureDef.friction = 0.7f;
                fixtureDef.restitution = 0.3f;
                break;
            case RUBBER:
                fixtureDef.density = 0.98f;
                fixtureDef.friction = 0.0f;
                fixtureDef.restitution = 0.96f;
                break;
            case SUPER_RUBBER:
                fixtureDef.density = 0.99f;
                fixtureDef.friction = 0.0f;
                fixtureDef.restitution = 0.999f;
                break;
            case STONE:
                fixtureDef.density = 0.99f;
                fixtureDef.friction = 0.9f;
                fixtureDef.restitution = 0.01f;
                break;
            // Unknown codes, for example 7, get a much denser fixture (7 against at most 0.99)
            // with moderate friction and bounce.
            default:
                fixtureDef.density = 7f;
                fixtureDef.friction = 0.5f;
                fixtureDef.restitution = 0.3f;

        }

        return fixtureDef;
    }


    //CIRCLES AND RECTS
    public Body makeCirclePolyBody(float posx, float posy, float radius, int material, BodyDef.BodyType bodyType, boolean canSleep) {
        // create a definition
        BodyDef boxBodyDef = new BodyDef();
        boxBodyDef.type = bodyType;
        boxBodyDef.position.x = posx;
        boxBodyDef.position.y = posy;

        boxBodyDef.fixedRotation = canSleep;

        Body boxBody = world.createBody(boxBodyDef);
        CircleShape boxPoly = new CircleShape();

        float w = radius / 2.0f;
        boxPoly.setRadius(w);

        boxBody.createFixture(BodyFactory.makeFixture(material, boxPoly));
        // createFixture copies the shape data, so the native shape can be freed here; skipping
        // dispose would leak native memory on each call.
        boxPoly.dispose();

        return boxBody;
    }

    public Body makeRectPolyBody(float posx, float posy, float width, float height, int material, BodyDef.BodyType bodyType, boolean canSleep) {
        // create a definition
        BodyDef boxBodyDef = new BodyDef();
        boxBodyDef.type = bodyType;
        boxBodyDef.position.x = posx;
        boxBodyDef.position.y = posy;

        boxBodyDef.fixedRotation = canSleep;

        // create a body in the world using our definition
        Body boxBody = world.createBody(boxBodyDef);
        PolygonShape boxPoly = new PolygonShape();

        float w = width / 2.0f;
        float h = height / 2.0f;
        // setAsBox takes half extents, so width 4 and height 2 give w 2 and h 1 and a 4 by 2 box
        // centred on the body position.
        boxPoly.setAsBox(w, h);

        boxBody.createFixture(BodyFactory.makeFixture(material, boxPoly));
        boxPoly.dispose();

        return boxBody;
    }
    //END CIRCLES AND RECTS
}
